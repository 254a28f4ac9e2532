// Jobs 3 (join and quit, expiry, old-data transfer), 5 (chat), 10 (collections), 13 (language).
import { describe, it, before, after } from 'node:test'
import assert from 'node:assert/strict'
import { Server, redis, sql, sleep, until, info } from './harness.mjs'

const DAY = 86400000

describe('player records, language, chat, expiry, old data and collections', () => {
  const server = new Server('player', {
    config: { transfer_enable: true },
    files: {
      'plugins/MineNia/transfer/FGameBase/playerConfig.yml':
        `Olivia: '{"name":"Olivia","money":1234.7,"point":56,"grade":12,"exp":34,"vip":"vip"}'\n`,
      'plugins/MineNia/transfer/ParticleSystem/config.yml': `Olivia: '{"particles":["heart","flame"]}'\n`
    }
  })
  const stored = name => JSON.parse(redis(server.redisDb, 'HGET', 'minenia', name) || 'null')
  const store = (name, change) => {
    const record = stored(name)
    change(record)
    redis(server.redisDb, 'HSET', 'minenia', name, JSON.stringify(record))
  }
  const quit = player => server.quit(player)
  let alice, eve

  before(() => server.start())
  after(() => server.stop())

  it('creates a new record with the password reminder and lobby items, saves it on quit and reads it back', async () => {
    alice = await server.join('Alice')
    await alice.waitText(/你未设置密码！/)
    await alice.waitText(/^§a已为您匹配最佳语言: chs/)
    await until(() => [0, 1, 5, 6, 7, 8].every(slot => (alice.packets.inventory_slot ?? [])
      .some(p => p.window_id === 'inventory' && p.slot === slot && p.item.network_id > 0)), 'the lobby items')
    await quit(alice)
    const record = stored('Alice')
    assert.deepEqual(record.variables, { money: 0, point: 0, grade: 1, exp: 0, maxexp: 100 })
    assert.equal(record.accountManager.lang, 'chs')
    const id = redis(server.redisDb, 'HGET', 'minenia', 'Alice').match(/"id":(\d+)/)[1]
    assert.match(sql(server.db, "SELECT data FROM minenia WHERE playerName = 'Alice'"), new RegExp(`"id":${id},`))
    alice = await server.join('Alice')
    assert.match(await server.console('info Alice'), new RegExp('FAPID: ' + id))
  })

  it('matches the client language and shows messages from its language file', async () => {
    eve = await server.join('Eve', { language: 'en_US' })
    await eve.waitText(/^§aYour language has been set to: eng/)
    const from = eve.texts.length
    eve.command('buy nothing')
    await eve.waitText(/^§c没有找到该商品！$/, 5000, from)
    // a client language with no file gets the default; a language file without a message, its base text
    const fritz = await server.join('Fritz', { language: 'de_DE' })
    await fritz.waitText(/^§a已为您匹配最佳语言: chs/)
    await quit(fritz)
    store('Fritz', r => { r.accountManager.lang = 'pirate' })
    const pirate = await server.join('Fritz')
    await pirate.waitText(/^你未设置密码！/)
    await quit(pirate)
  })

  it('broadcasts a ranked player\'s join unless hideJoinMessage', async () => {
    await server.console('fap rank add Alice 1 30')
    await quit(alice)
    let from = eve.texts.length
    alice = await server.join('Alice')
    await eve.waitText(/VIP.* Alice joined the server/, 5000, from)
    // a ranked player may fly in the lobby, others not
    const mayFly = player => player.packets.adventure_settings?.filter(p => String(p.user_id) === String(player.entityId)).at(-1)?.flags.allow_flight
    await until(() => mayFly(alice), 'flight for the ranked player')
    assert.equal(mayFly(eve), false)
    await quit(alice)
    store('Alice', r => { r.accountManager.hideJoinMessage = true })
    from = eve.texts.length
    alice = await server.join('Alice')
    await alice.waitText(/你未设置密码/)
    await sleep(1000)
    assert.doesNotMatch(eve.textsSince(from), /Alice joined/)
  })

  it('drops expired prefixes on join, announces those ending within 7 days and keeps permanent ones', async () => {
    await quit(alice)
    const now = Date.now()
    store('Alice', r => {
      r.prefixes = [['OLD', now - DAY, false], ['SOON', now + 3 * DAY, false], ['EVER', -1, true]]
        .map(([name, expire, use]) => ({ id: -1, name, createTime: now - 10 * DAY, expire, use }))
      r.chatType = 3
    })
    alice = await server.join('Alice')
    await alice.waitText(/您的 OLD 称号已到期/)
    await alice.waitText(/您的 SOON 称号§e到期时间剩余:§a 2天 23小时/)
    await quit(alice)
    assert.deepEqual(stored('Alice').prefixes.map(p => p.name), ['SOON', 'EVER'])
  })

  it('rebuilds chat with grade, rank, prefix and the chat colour type in a chat_enabled level', async () => {
    alice = await server.join('Alice')
    await alice.waitText(/你未设置密码/)
    const from = eve.texts.length
    alice.chat('hello!')
    const line = await eve.waitText(/Alice/, 5000, from)
    // PANDA: first half black and bold, second half white
    assert.match(line, /^§7\[§71§r§7\] §7\[§eVIP§7\] §7\[EVER§r§7\] §fAlice§7: §7§l§0hel§l§flo!$/)
  })

  it('moves old FGameBase and ParticleSystem data into the record once, and again after /callback', async () => {
    let olivia = await server.join('Olivia')
    await olivia.waitText(/你未设置密码/)
    await sleep(1000)
    assert.deepEqual(await info(server, 'Olivia'), { money: 1234, point: 56, grade: 12, exp: 34 })
    await quit(olivia)
    assert.deepEqual(stored('Olivia').particles.map(p => p.name), ['heart', 'flame'])
    assert.equal(stored('Olivia').playerRanks[0].name, 'vip')
    store('Olivia', r => { r.variables.money = 5 })
    olivia = await server.join('Olivia')
    await olivia.waitText(/你未设置密码/)
    await sleep(1000)
    assert.equal((await info(server, 'Olivia')).money, 5)
    const from = olivia.texts.length
    olivia.command('callback')
    await olivia.waitText(/成功！请重新进入服务器完成数据转移/, 5000, from)
    await quit(olivia)
    olivia = await server.join('Olivia')
    await olivia.waitText(/你未设置密码/)
    await until(async () => (await info(server, 'Olivia')).money === 1234, 'the second transfer')
  })

  it('lists, switches and resets prefixes, particles and pets with /collection', async () => {
    const olivia = server.clients.at(-1)
    let menu = await olivia.formCommand('collection', /^我的藏品$/)
    olivia.answer(menu, 1)
    let particles = await olivia.waitForm(/我的藏品 - 粒子/)
    // the second transfer added the old particles again
    assert.deepEqual(particles.buttons.map(b => b.text.split(' ')[0]), ['重置', 'heart', 'flame', 'heart', 'flame'])
    let from = olivia.forms.length
    olivia.answer(particles, 2)
    await olivia.waitText(/成功！已切换粒子为: flame/)
    particles = await olivia.waitForm(/我的藏品 - 粒子/, 5000, from)
    assert.match(particles.buttons[2].text, /flame §b\[使用中\]/)
    olivia.answer(particles, 0)
    await olivia.waitText(/已重置/)

    await server.console('prefix add Olivia §cHERO 7')
    menu = await olivia.formCommand('collection', /^我的藏品$/)
    olivia.answer(menu, 0)
    const prefixes = await olivia.waitForm(/我的藏品 - 称号/)
    assert.match(prefixes.buttons[1].text, /§cHERO §l§a\(使用中\)/)

    from = olivia.texts.length
    menu = await olivia.formCommand('collection', /^我的藏品$/)
    olivia.answer(menu, 2)
    await olivia.waitText(/没有更多的 宠物 藏品/, 5000, from)
  })

  it('reads and saves the records only the table holds once Redis has lost them', async () => {
    await quit(alice)
    const id = redis(server.redisDb, 'HGET', 'minenia', 'Alice').match(/"id":(\d+)/)[1]
    // a Redis restart: the hash then holds only the records saved since
    redis(server.redisDb, 'FLUSHDB')
    await quit(eve)
    assert.match(await server.console('info Alice'), new RegExp('FAPID: ' + id))
    alice = await server.join('Alice')
    await server.console('fap eco set Alice money 31')
    await quit(alice)
    const row = sql(server.db, "SELECT data FROM minenia WHERE playerName = 'Alice'")
    assert.match(row, new RegExp(`"id":${id},`))
    assert.equal(JSON.parse(row).variables.money, 31)
  })
})

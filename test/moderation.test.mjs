// Job 8 (moderation: /admin, the helper panel, bans, IP bans, anti-hack) and job 9 (reports);
// chat outside a chat_enabled level is left alone.
import { describe, it, before, after } from 'node:test'
import assert from 'node:assert/strict'
import { Server, redis, sql, sleep, until } from './harness.mjs'

describe('moderation and reports', () => {
  const server = new Server('moderation', { config: { is_lobby_server: false, chat_enabled: ['nether'] } })
  const stored = name => JSON.parse(redis(server.redisDb, 'HGET', 'minenia', name) || 'null')
  let bad, hal, rex

  /**
   * Joins a player who is kicked while joining, and returns the kick text: the client's, or the
   * host's log of it when the client misses the kick in the middle of its login.
   */
  async function joinKicked (name) {
    const from = server.lines.length
    let kicked = null
    server.join(name, { ready: false }).then(player => until(() => player.kicked, name + ' kicked', 8000))
      .then(text => { kicked = text }, e => { kicked = e.message.startsWith('kicked: ') ? e.message : kicked })
    await server.waitLog(new RegExp(`${name}\\[.*logged out due to`), 30000, from)
    await until(() => kicked, 'the client\'s kick text', 3000).catch(() => null)
    return kicked ?? server.lines.slice(from).join('\n')
  }
  async function rejoinBad () {
    bad = await server.join('Bad')
    await bad.waitText(/你未设置密码/)
  }

  before(async () => {
    await server.start()
    bad = await server.join('Bad')
    hal = await server.join('Hal')
    rex = await server.join('Rex')
    await rex.waitText(/你未设置密码/)
    await server.console('fap rank add Hal 6 0')
  })
  after(() => server.stop())

  it('answers /admin help, query and banentry, and refuses players below rank level 6', async () => {
    assert.match(await server.console('admin help'), /ADMIN SYSTEM[\s\S]*kick <name\|uuid> 踢出玩家/)
    assert.match(await server.console('admin query Bad'), /Bad \([0-9a-f-]{36}\)/)
    assert.match(await server.console('admin banentry Bad', 4000), /该玩家没有任何封禁信息！/)
    const from = rex.texts.length
    rex.command('admin query Bad')
    await rex.waitText(/你当前的Rank权限无法使用！/, 5000, from)
    assert.match(await server.console('admin ban Bad soon'), /请填写封禁天数/)
  })

  it('mutes and unmutes a player\'s chat and leaves chat alone outside chat_enabled levels', async () => {
    let from = rex.texts.length
    bad.chat('plain words')
    await rex.waitText(/plain words/, 5000, from)
    assert.doesNotMatch(rex.textsSince(from), /\[1\]/)
    await server.console('admin mute Bad 5', 3000)
    await bad.waitText(/你被禁言！/)
    from = rex.texts.length
    bad.chat('muted words')
    await bad.waitText(/你被禁言中！解除时间剩余:§l 0天 0小时 4分钟/)
    await sleep(500)
    assert.doesNotMatch(rex.textsSince(from), /muted words/)
    await server.console('admin unmute Bad', 3000)
    await bad.waitText(/你被解除禁言！/)
    bad.chat('free words')
    await rex.waitText(/free words/, 5000, from)
  })

  it('kicks, bans until unbanned, and records the ban entry', async () => {
    assert.match(await server.console('admin kick Bad', 3000), /已踢出目标: Bad/)
    await until(() => bad.kicked, 'the kick')
    assert.match(bad.kicked, /已断开连接/)
    await rejoinBad()
    assert.match(await server.console('admin ban Bad 3', 3000), /已封禁目标: Bad 天数: 3/)
    await until(() => bad.kicked, 'the ban kick')
    assert.match(bad.kicked, /解除时间剩余/)
    assert.match(await joinKicked('Bad'), /已断开连接[\s\S]*解除时间剩余:(§a)? 2天 23小时/)
    assert.match(await server.console('admin banentry Bad', 4000), /操作者: 后台[\s\S]*类型: 封禁/)
    assert.match(await server.console('admin unban Bad', 3000), /已解除目标: Bad/)
    await rejoinBad()
  })

  it('kicks a new account that joins from the address of a banned record', async () => {
    await server.console('admin ban Bad 3', 3000)
    await until(() => bad.kicked, 'the ban kick')
    // only the banned record comes from this machine's address
    for (const name of ['Hal', 'Rex']) {
      const player = server.clients.find(p => p.username === name)
      await server.quit(player)
      redis(server.redisDb, 'HSET', 'minenia', name, JSON.stringify({ ...stored(name), accountManager: { ...stored(name).accountManager, ip: '192.0.2.1' } }))
    }
    try {
      assert.match(await joinKicked('Alt'), /已断开连接/)
    } finally {
      await server.console('admin unban Bad', 3000)
      hal = await server.join('Hal')
      rex = await server.join('Rex')
      await rejoinBad()
    }
    const alt = await server.join('Alt2')
    await alt.waitText(/你未设置密码/)
  })

  it('warns, mutes, bans online and offline players and lifts bans from the helper panel', async () => {
    const panel = async button => {
      const from = hal.forms.length
      await hal.formCommand('admin', /^协管面板 - $/, button)
      return hal.waitForm(/协管面板 - ./, 10000, from + 1)
    }
    const players = form => form.content[0].options
    let form = await panel(0)
    let from = hal.texts.length
    hal.answer(form, [players(form).indexOf('Bad'), '4'])
    await hal.waitText(/已警告玩家 Bad 4次/, 5000, from)
    await rex.waitText(/玩家 §cBad §e被管理员警告！/)
    await hal.waitText(/该玩家已被多次警告！已升级为封禁/, 5000, from)
    const banForm = await hal.waitForm(/封禁系统/)
    hal.answer(banForm, null)

    form = await panel(1)
    hal.answer(form, [players(form).indexOf('Bad'), '2', form.content[2].options.indexOf('分')])
    await bad.waitText(/你被禁言！/)
    // a time that is no number is refused, and the mute stays
    form = await panel(1)
    from = hal.texts.length
    const badFrom = bad.texts.length
    hal.answer(form, [players(form).indexOf('Bad'), 'soon', form.content[2].options.indexOf('分')])
    await hal.waitText(/请填写禁言时间/, 5000, from)
    await sleep(500)
    assert.doesNotMatch(bad.textsSince(badFrom), /解除禁言/)

    form = await panel(2)
    const option = (i, text) => form.content[i].options.indexOf(text)
    assert.deepEqual(form.content[1].options, ['不处理', '踢出', '封禁', '解除'])
    hal.answer(form, [players(form).indexOf('Bad'), option(1, '封禁'), option(2, '其他'), 0, '开挂'])
    await until(() => bad.kicked, 'the ban from the panel')
    // 其他 (other) keeps the typed reason in the record; the kick text names the type
    assert.match(bad.kicked, /原因:§f 其他/)
    assert.equal(stored('Bad').banReason, '开挂')

    form = await panel(4)
    hal.answer(form, ['Bad', 0])
    await until(() => stored('Bad').banTime === 0, 'the unban')
    await rejoinBad()

    form = await panel(3)
    hal.answer(form, ['Rex', option(1, '封禁'), option(2, '长臂猿'), 1, ''])
    await until(() => rex.kicked, 'the ban of Rex')
    assert.match(rex.kicked, /原因:§f 长臂猿/)
    assert.ok(stored('Rex').banTime > Date.now() + 6 * 86400000)
    form = await panel(4)
    hal.answer(form, ['Rex', 0])
    await until(() => stored('Rex').banTime === 0, 'the unban of Rex')
    rex = await server.join('Rex')
    await rex.waitText(/你未设置密码/)
  })

  it('files reports, tells helpers the count, lists them for helpers, who ban or dismiss', async () => {
    const report = async (target, reason) => {
      const form = await rex.formCommand('report', /举报系统/)
      rex.answer(form, [form.content[0].options.indexOf(target), 0, reason])
    }
    let from = rex.texts.length
    await report('Bad', 'flying around everywhere')
    await rex.waitText(/举报原因超出字数/, 5000, from)
    await rex.waitText(/举报成功！/, 5000, from)
    // Redis restarts between the two: its hash then holds only the second report
    redis(server.redisDb, 'DEL', 'minenia_reports')
    await report('Hal', 'speed')
    await until(() => sql(server.db, 'SELECT COUNT(*) FROM minenia_reports') === '2', 'two reports')

    from = rex.texts.length
    rex.command('report menu')
    await rex.waitText(/您不是HELPER，无法打开/, 5000, from)

    await hal.close()
    hal = await server.join('Hal')
    await hal.waitText(/尊敬的协管，你有 §c2§e 条举报信息待处理！/)
    let list = await hal.formCommand('report menu', /正在处理举报/)
    assert.deepEqual(list.buttons.map(b => b.text.split(' [')[0]).sort(), ['Bad', 'Hal'])
    let target = list.buttons.findIndex(b => b.text.startsWith('Hal'))
    let from2 = hal.forms.length
    hal.answer(list, target)
    let handle = await hal.waitForm(/封禁系统/, 5000, from2)
    assert.match(handle.content[0].text, /类型: speed/)
    from2 = hal.forms.length
    hal.answer(handle, [null, 0, 1])
    list = await hal.waitForm(/正在处理举报/, 5000, from2)
    assert.deepEqual(list.buttons.map(b => b.text.split(' [')[0]), ['Bad'])
    from2 = hal.forms.length
    hal.answer(list, 0)
    handle = await hal.waitForm(/封禁系统/, 5000, from2)
    hal.answer(handle, [null, 0, 0])
    await until(() => bad.kicked, 'the ban from the report')
    await until(() => sql(server.db, 'SELECT COUNT(*) FROM minenia_reports') === '0', 'the reports removed')
    await server.console('admin unban Bad', 3000)
    await rejoinBad()
  })

  it('turns a flagged hacker\'s hits back on them', async () => {
    await server.quit(await server.join('Hax'))
    redis(server.redisDb, 'HSET', 'minenia', 'Hax', JSON.stringify({ ...stored('Hax'), isHack: true }))
    const hax = await server.join('Hax')
    await hax.waitText(/你未设置密码/)
    // past the invulnerability that follows a spawn
    await sleep(3500)
    const health = player => (player.packets.update_attributes ?? []).filter(p => p.runtime_entity_id === player.entityId)
      .flatMap(p => p.attributes).filter(a => a.name === 'minecraft:health').map(a => a.current)
    // within reach
    await server.console('tp Rex Hax', 2000)
    const before = health(rex).length
    hax.client.queue('inventory_transaction', {
      transaction: {
        legacy: { legacy_request_id: 0 },
        transaction_type: 'item_use_on_entity',
        actions: [],
        transaction_data: {
          entity_runtime_id: rex.entityId,
          action_type: 'attack',
          hotbar_slot: 0,
          held_item: { network_id: 0 },
          player_pos: hax.position,
          click_pos: { x: 0, y: 0, z: 0 }
        }
      }
    })
    await until(() => health(hax).some(h => h < 20), 'the attacker hurt')
    await sleep(500)
    assert.ok(health(rex).slice(before).every(h => h === 20), 'victim health ' + health(rex))
    assert.doesNotMatch(server.log(), /StackOverflowError/)
  })

})

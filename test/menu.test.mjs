// Jobs 6 (the /fap menu) and 7 (console and op commands); the lobby info display types.
import { describe, it, before, after } from 'node:test'
import assert from 'node:assert/strict'
import { Server, redis, sleep, until, info } from './harness.mjs'

describe('/fap menu and operator commands', () => {
  const server = new Server('menu')
  const rawRecord = name => redis(server.redisDb, 'HGET', 'minenia', name)
  let zed, nia

  /** Opens /fap and picks a menu button, returning the form that button opens. */
  async function fap (player, button, titleRe) {
    const from = player.forms.length
    await player.formCommand('fap', /我的菜单/, button)
    return player.waitForm(titleRe, 10000, from + 1)
  }
  /** Answers a form and waits for the next one whose title matches titleRe. */
  async function next (player, form, data, titleRe) {
    const from = player.forms.length
    player.answer(form, data)
    return player.waitForm(titleRe, 10000, from)
  }

  before(async () => {
    await server.start()
    zed = await server.join('Zed')
    nia = await server.join('Nia')
    await nia.waitText(/你未设置密码/)
  })
  after(() => server.stop())

  it('lists my ranks and admin ranks and switches the chosen one after 确定; a rank owned again is extended', async () => {
    await server.console('fap rank add Zed 1 30')
    await server.console('fap rank add Zed 3 30')
    let ranks = await fap(zed, 0, /^我的权限$/)
    assert.deepEqual(ranks.buttons.map(b => b.text.split(' ')[0]), ['VIP', 'MVP'])
    assert.match(ranks.buttons[1].text, /使用中/)
    let confirm = await next(zed, ranks, 0, /是否切换/)
    assert.match(confirm.content, /Rank:§a VIP/)
    zed.answer(confirm, 1)
    await zed.waitText(/成功！已切换Rank为: vip/)
    assert.match((await zed.formCommand('fap', /我的菜单/, null)).content, /Rank: §7\[§eVIP§7\]$/m)

    await server.console('fap rank add Zed 6 0')
    await server.console('fap rank add Zed 7 0')
    ranks = await fap(zed, 1, /管理\/合作层权限/)
    assert.deepEqual(ranks.buttons.map(b => b.text.split(' ')[0]), ['HELPER', 'MOD'])
    confirm = await next(zed, ranks, 0, /是否切换/)
    zed.answer(confirm, 1)
    await zed.waitText(/成功！已切换AdminRank为: helper/)
    assert.match((await zed.formCommand('fap', /我的菜单/, null)).content, /Rank: §7\[§l§6HELPER§7\]§7\[§eVIP§7\]$/m)

    const from = zed.texts.length
    await server.console('fap rank add Zed 1 30')
    await zed.waitText(/^§a已拥有这个Rank！已为你增加§b30§a天$/, 5000, from)
    ranks = await fap(zed, 0, /^我的权限$/)
    confirm = await next(zed, ranks, 0, /是否切换/)
    assert.match(confirm.content, /到期时间:§a 59天 23小时/)
    zed.answer(confirm, null)
  })

  it('changes the settings, refuses what the rank does not allow, and the name tag follows', async () => {
    let settings = await fap(nia, 2, /我的设置/)
    const options = i => settings.content[i].options
    let from = nia.texts.length
    nia.answer(settings, [options(0).indexOf('彩虹'), 'Nini', 0, true, options(4).indexOf('chs'), false, false])
    await nia.waitText(/失败！当前Rank还不能使用 彩虹 字体/, 5000, from)
    await nia.waitText(/失败！当前Rank还不能设置Nick/, 5000, from)

    settings = await fap(zed, 2, /我的设置/)
    from = zed.texts.length
    zed.answer(settings, [options(0).indexOf('彩虹'), 'ThisNickIsTooLong', 0, true, options(4).indexOf('chs'), false, false])
    await zed.waitText(/失败！Nick限制12个字/, 5000, from)
    settings = await fap(zed, 2, /我的设置/)
    assert.match(settings.content[1].text, /当前: $/)
    const tagsSeenByNia = () => (nia.packets.set_entity_data ?? []).filter(p => p.runtime_entity_id === zed.entityId)
      .map(p => p.metadata.find(m => m.key === 'nametag')?.value).filter(Boolean)
    zed.answer(settings, [options(0).indexOf('彩虹'), 'Zeddy', options(2).indexOf('底部'), false, options(4).indexOf('eng'), false, true])
    await zed.waitText(/已保存并更新设置！/)
    await until(() => tagsSeenByNia().some(tag => /HELPER.*VIP.*Zeddy/.test(tag)), 'the name tag with ranks and nick')
    settings = await fap(zed, 2, /我的设置/)
    assert.deepEqual(settings.content.map(e => e.text.split('当前: ')[1] ?? null),
      [null, 'Zeddy', '底部', '§c已关闭', 'eng', '§c已关闭', '§a已开启'])

    // a nick left blank keeps the nick
    zed.answer(settings, [options(0).indexOf('彩虹'), '', options(2).indexOf('底部'), false, options(4).indexOf('eng'), true, true])
    await until(() => tagsSeenByNia().at(-1) === 'Zeddy', 'the name tag without ranks')
    // the language is English now
    from = zed.texts.length
    await server.console('fap eco add Zed exp 100')
    await zed.waitText(/^§aLevel up! §l§6\[1\] §7--> §6\[2\]/, 5000, from)
  })

  it('shows the lobby info as a scoreboard, at the bottom or as a boss bar, and nothing when off', async () => {
    const count = name => nia.packets[name]?.length ?? 0
    const pick = async type => {
      const settings = await fap(nia, 2, /我的设置/)
      nia.answer(settings, [0, '', settings.content[2].options.indexOf(type), true, 0, false, false])
      await nia.waitText(/已保存并更新设置！/)
    }
    await pick('底部')
    let tips = count('tip')
    await until(() => count('tip') > tips + 1 && /绿宝石/.test(nia.packets.tip.at(-1)), 'the bottom tip')
    await pick('bossbar')
    await until(() => (nia.packets.boss_event ?? []).some(p => /像素币/.test(p.title)), 'the boss bar')
    await pick('关闭')
    await sleep(1200)
    tips = count('tip')
    const objectives = count('set_display_objective')
    const bars = count('boss_event')
    await sleep(2500)
    assert.deepEqual([count('tip'), count('set_display_objective'), count('boss_event')], [tips, objectives, bars])
    await pick('计分板')
    await until(() => count('set_display_objective') > objectives && count('set_score') > 0, 'the scoreboard')
    assert.ok(nia.packets.set_score.at(-1).entries.some(e => /等级/.test(e.custom_name)))
  })

  it('sets and changes the password, refusing empty, mismatched, long and wrong ones', async () => {
    const account = () => fap(nia, 3, /我的账户/)
    let form = await next(nia, await account(), 0, /设置密码/)
    for (const [first, second, answer] of [['', '', /密码不能为空！/], ['a', 'b', /输入两次的密码不一致/],
      ['1234567890123', '1234567890123', /密码长度限制为：12/]]) {
      const from = nia.texts.length
      form = await next(nia, form, [first, second, null], /设置密码/)
      await nia.waitText(answer, 5000, from)
    }
    nia.answer(form, ['pw1', 'pw1', null])
    await nia.waitText(/您的新密码: pw1/)
    form = await next(nia, await account(), 1, /修改密码/)
    nia.answer(form, ['bad', 'x', 'x'])
    await nia.waitText(/旧密码不正确！/)
    form = await next(nia, await account(), 1, /修改密码/)
    nia.answer(form, ['pw1', 'pw2', 'pw2'])
    await nia.waitText(/您的新密码: pw2/)
  })

  it('moves another FAPID\'s data to the player once its password is given, and keeps it after a rejoin', async () => {
    const oldie = await server.join('Oldie')
    await oldie.waitText(/你未设置密码/)
    await server.quit(oldie)
    redis(server.redisDb, 'HSET', 'minenia', 'Oldie', rawRecord('Oldie')
      .replace('"password":""', '"password":"old"').replace('"money":0', '"money":777'))
    const oldId = rawRecord('Oldie').match(/"id":(\d+)/)[1]

    let from = nia.texts.length
    nia.answer(await fap(nia, 3, /我的账户/), 2)
    await nia.waitText(/等级过低！不能进行数据迁移！ 需求等级：10/, 5000, from)
    await server.console('fap eco set Nia grade 10')
    let form = await next(nia, await fap(nia, 3, /我的账户/), 2, /数据迁移/)
    form = await next(nia, form, [oldId, null, null], /密码验证/)
    from = nia.texts.length
    nia.answer(form, [null, 'wrong', 'wrong'])
    await nia.waitText(/验证失败！密码不正确/, 5000, from)
    form = await next(nia, await fap(nia, 3, /我的账户/), 2, /数据迁移/)
    form = await next(nia, form, [oldId, null, null], /密码验证/)
    const scores = nia.packets.set_score.length
    nia.answer(form, [null, 'old', 'old'])
    await nia.waitText(/完成！旧数据已被清除/)
    assert.equal((await info(server, 'Nia')).money, 777)
    // the lobby info goes on, with the moved money
    await until(() => nia.packets.set_score.slice(scores).some(p => p.entries.some(e => /像素币: §6777/.test(e.custom_name))),
      'the lobby info after the move')
    await server.quit(nia)
    assert.equal(rawRecord('Oldie'), '')
    nia = await server.join('Nia')
    await sleep(1000)
    assert.equal((await info(server, 'Nia')).money, 777)
  })

  it('changes an offline player\'s stored record from the console, and it is kept when the player joins', async () => {
    const hank = await server.join('Hank')
    await server.console('fap eco set Hank money 77')
    await server.quit(hank)
    const stored = () => JSON.parse(rawRecord('Hank'))
    for (const command of ['fap eco add Hank money 5', 'fap eco sub Hank money 2', 'fap eco set Hank point 9',
      'fap eco add Hank exp 100', 'prefix add Hank Cool 3', 'fap rank add Hank 1 7']) await server.console(command, 700)
    const record = stored()
    assert.deepEqual([record.variables.money, record.variables.point, record.variables.grade], [80, 9, 2])
    assert.deepEqual(record.prefixes.map(p => [p.name, p.use]), [['Cool', true]])
    assert.deepEqual(record.playerRanks.map(r => [r.id, r.use]), [[1, true]])
    await server.console('fap rank add Hank 1 7', 700)
    assert.equal(stored().playerRanks[0].expire, record.playerRanks[0].expire + 7 * 86400000)
    // a permanent rank stays permanent when extended
    await server.console('fap rank add Hank 2 -1', 700)
    await server.console('fap rank add Hank 2 7', 700)
    assert.equal(stored().playerRanks.find(r => r.id === 2).expire, -1)
    assert.deepEqual(await info(server, 'Hank'), { money: 80, point: 9, grade: 2, exp: 0 })
    const back = await server.join('Hank')
    assert.deepEqual(await info(server, 'Hank'), { money: 80, point: 9, grade: 2, exp: 0 })
    assert.match(await server.console('info Hank'), /Rank: .*VIP[^]*称号: Cool/)
    await server.quit(back)
  })

  it('runs the operator commands from the console and refuses the op ones to other players', async () => {
    assert.match(await server.console('fap rank del Zed 3 0'), /成功！已移除玩家 Zed Rank: mvp/)
    assert.match(await server.console('fap rank del Zed 3 0'), /失败！不存在该Rank/)
    assert.match(await server.console('fap eco add Zed money 100'), /成功！已增加类型 money 玩家 Zed 值 100/)
    assert.match(await server.console('fap eco sub Zed money 1000'), /成功！已减少类型 money 玩家 Zed 值 1000/)
    assert.equal((await info(server, 'Zed')).money, 0)
    assert.match(await server.console('fap eco set Zed point 42'), /成功！已设置类型 point 玩家 Zed 值 42/)
    assert.equal((await info(server, 'Zed')).point, 42)
    assert.match(await server.console('fap eco add Nobody money 1'), /失败！类型不正确或玩家数据不存在/)
    assert.match(await server.console('info Nobody', 4000), /查询失败！没有找到玩家数据/)

    let from = nia.texts.length
    assert.match(await server.console('allcmd players'), /已成功让当前服务器玩家执行指令: players/)
    await nia.waitText(/当前服务器人数: 2/, 5000, from)
    nia.command('prefix add Nia KING 7')
    await nia.waitText(/权限不足！/, 5000, from)
    from = nia.texts.length
    nia.command('fap eco add Nia money 1000')
    await nia.waitText(/权限不足！/, 5000, from)
    assert.match(await server.console('prefix add Nia KING 7'), /成功！已添加称号至玩家: Nia/)

    await server.console('op Zed')
    const moves = zed.packets.move_player?.length ?? 0
    zed.command('tpos 100 80 100')
    await until(() => zed.packets.move_player?.length > moves && Math.round(zed.packets.move_player.at(-1).position.x) === 100,
      'the teleport')
    const zedId = rawRecord('Zed').match(/"id":(\d+)/)[1]
    const niaId = rawRecord('Nia').match(/"id":(\d+)/)[1]
    from = zed.texts.length
    zed.command(`fap transfer ${niaId} ${zedId}`)
    await zed.waitText(/完成！旧数据已被清除/, 5000, from)
    assert.equal((await info(server, 'Zed')).money, 777)
  })
})

// Jobs 1 (start), 2 (server info and the server list), 15 (status broadcast); /players.
import { describe, it, before, after } from 'node:test'
import assert from 'node:assert/strict'
import { Server, sql, redis, sleep, until, statusReceiver } from './harness.mjs'

const record = (id, type, status, port) => JSON.stringify({
  serverId: id,
  serverMasterTitle: 'games',
  serverTitle: 'title-' + id,
  onlinePlayers: 3,
  maxPlayers: 20,
  serverStatus: status,
  serverAddress: '127.0.0.1',
  serverPort: port,
  imageType: 'path',
  imagePath: 'textures/ui/controller_glyph_color',
  serverType: type
})

describe('start, server info and status broadcast', () => {
  const server = new Server('start', { config: { server_info_upload_time: 2 } })
  let status, player

  before(async () => {
    status = await statusReceiver(server.statusPort)
    await server.start()
  })
  after(async () => {
    status.close()
    await server.stop()
  })

  it('enables beside WcpeLib, creates its tables and writes its files', () => {
    const log = server.log()
    assert.equal(log.match(/Enabling WcpeLib/g).length, 1)
    assert.equal(log.match(/Enabling MineNia v/g).length, 1)
    assert.ok(log.indexOf('Enabling WcpeLib') < log.indexOf('Enabling MineNia v'))
    assert.doesNotMatch(log, /FATAL/)
    assert.deepEqual(sql(server.db, 'SHOW TABLES').split('\n').sort(),
      ['minenia', 'minenia_games', 'minenia_reports', 'minenia_servers'])
    for (const file of ['config.yml', 'shop.yml', 'lang/baselang.yml', 'lang/chs.yml', 'lang/cht.yml', 'lang/eng.yml']) {
      assert.ok(server.readFile('plugins/MineNia/' + file), file)
    }
  })

  it('uploads its ONLINE record every server_info_upload_time seconds', async () => {
    const online = () => JSON.parse(sql(server.db, "SELECT data FROM minenia_servers WHERE serverName = 'lobby'") || 'null')
    assert.equal(online().serverStatus, 'ONLINE')
    assert.equal(online().serverType, 'LOBBY')
    player = await server.join('Walker')
    await until(() => online().onlinePlayers === 1, 'the player count in the record', 6000)
  })

  it('answers /players with the online count', async () => {
    const from = player.texts.length
    player.command('players')
    await player.waitText(/当前服务器人数: 1/, 5000, from)
  })

  it('lists the servers and transfers the player, with closed, busy, unknown and cool-down answers', async () => {
    for (const [id, type, state, port] of [['game1', 'GAME', 'ONLINE', 20001], ['busy1', 'GAME', 'BUSY', 20002],
      ['closed1', 'GAME', 'CLOSED', 20003], ['lobby2', 'LOBBY', 'ONLINE', 20004]]) {
      sql(server.db, `INSERT INTO minenia_servers VALUES ('${id}', '${record(id, type, state, port)}')`)
      // closed1 is only in the table, as a record saved before Redis lost its cache
      if (id !== 'closed1') redis(server.redisDb, 'HSET', 'minenia_servers', id, record(id, type, state, port))
    }
    const transfers = () => player.packets.transfer ?? []
    let from = player.texts.length
    player.command('play nowhere')
    await player.waitText(/未找到服务器: nowhere/, 5000, from)
    player.command('play closed1')
    await player.waitText(/服务器已关闭/, 5000, from)
    assert.equal(transfers().length, 0)

    player.command('play game1')
    await until(() => transfers().length === 1, 'a transfer')
    assert.deepEqual([transfers()[0].server_address, transfers()[0].port], ['127.0.0.1', 20001])
    player.command('play game1')
    await player.waitText(/你手速好快哦/, 5000, from)
    assert.equal(transfers().length, 1)

    await sleep(5500)
    from = player.texts.length
    player.command('play busy1')
    await player.waitText(/当前服务器忙碌/, 5000, from)
    await until(() => transfers().length === 2, 'the busy transfer')

    await sleep(5500)
    const games = await player.formCommand('games', /Game Navigation/)
    assert.deepEqual(games.buttons.map(b => b.text.split('\n')[0]).sort(), ['title-busy1', 'title-closed1', 'title-game1'])
    player.answer(games, games.buttons.findIndex(b => b.text.startsWith('title-game1')))
    await until(() => transfers().length === 3, 'the transfer from /games')

    await sleep(5500)
    const lobbies = await player.formCommand('lobbies', /切换大厅/)
    assert.deepEqual(lobbies.buttons.map(b => b.text.split('\n')[0]).sort(), ['title-lobby2', '大厅1'])
    player.answer(lobbies, lobbies.buttons.findIndex(b => b.text.startsWith('title-lobby2')))
    await until(() => transfers().length === 4 && transfers()[3].port === 20004, 'the transfer from /lobbies')

    await sleep(5500)
    player.command('lobby')
    await until(() => transfers().length === 5 && transfers()[4].port === server.port, 'the transfer from /lobby')
  })

  it('teleports to the spawn with /hub', async () => {
    const moves = () => player.packets.move_player?.length ?? 0
    const before = moves()
    player.command('hub')
    await until(() => moves() > before, 'the teleport')
  })

  it('broadcasts its status every two seconds and once closed, and saves a CLOSED record on stop', async () => {
    const running = status.messages.filter(m => !m.isClosed)
    assert.ok(running.length >= 3, 'status messages: ' + running.length)
    assert.equal(running.at(-1).serverName, '大厅1')
    // the period over the whole run, from the second message to now: the first gap spans the host's start
    const gaps = running.slice(1).map((m, i) => m.at - running[i].at)
    const period = (Date.now() - running[1].at) / (running.length - 2)
    assert.ok(period > 1500 && period < 3000, `period ${period} ms, gaps ${gaps}`)
    assert.ok(running.some(m => m.playerCount === 1))
    await server.stop()
    assert.equal(JSON.parse(sql(server.db, "SELECT data FROM minenia_servers WHERE serverName = 'lobby'")).serverStatus, 'CLOSED')
    await until(() => status.messages.some(m => m.isClosed), 'the closed status', 3000)
  })
})

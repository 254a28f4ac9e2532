// Job 14: the game API, through the example game plug-in (example/).
import { describe, it, before, after } from 'node:test'
import assert from 'node:assert/strict'
import { Server, redis, until, info } from './harness.mjs'

const nameTags = player => (player.packets.add_entity ?? [])
  .map(p => p.metadata.find(m => m.key === 'nametag')?.value).filter(Boolean)

describe('game API', () => {
  const server = new Server('game')
  let bob, carol

  before(async () => {
    await server.start()
    bob = await server.join('Bob')
    carol = await server.join('Carol')
  })
  after(() => server.stop())

  it('rewards a round by its score, plays the animation and shows the leaderboard', async () => {
    let from = bob.texts.length
    bob.command('endround 3 1')
    const reward = await bob.waitText(/本轮游戏获得奖励/, 5000, from)
    // score 3 * 500 + 1000 = 2500: money and exp 2500 / 1000 = 2, no points
    assert.match(reward, /经验值 \+2/)
    assert.match(reward, /像素币 \+2/)
    assert.match(reward, /绿宝石 \+0/)
    // no rank: base + rank share (1x) + card share = 3x
    assert.deepEqual(await info(server, 'Bob'), { money: 6, point: 0, grade: 1, exp: 6 })
    await until(() => (bob.packets.add_entity ?? []).some(p => p.entity_type === 'minecraft:lightning_bolt'), 'the lightning')
    await bob.waitText(/#1 Bob {2}3/, 5000, from)

    from = carol.texts.length
    carol.command('endround 5 0')
    await carol.waitText(/#3 Unknown {2}0/, 5000, from)
    const board = carol.texts.slice(from).filter(t => /^§.#\d/.test(t))
    assert.deepEqual(board.map(t => t.replace(/§./g, '')), ['#1 Carol  5', '#2 Bob  3', '#3 Unknown  0'])
  })

  it('adds the rank bonus, levels up, and merges two rounds into the stored game data', async () => {
    await server.console('fap rank add Bob 1 7')
    const from = bob.texts.length
    bob.command('endround 200 0')
    const reward = await bob.waitText(/本轮游戏获得奖励/, 5000, from)
    assert.match(reward, /像素币 \+100 §7\(vip\+1.5x收益\)/)
    await bob.waitText(/升级啦！§l§6\[1\] §7--> §6\[2\]/, 5000, from)
    // VIP round of 100 money: 100 + 150 + 100 = 350 on top of the first round's 6
    assert.deepEqual(await info(server, 'Bob'), { money: 356, point: 0, grade: 2, exp: 0 })
    const stored = await until(() => {
      const json = redis(server.redisDb, 'HGET', 'minenia_games', 'Bob')
      const data = json && JSON.parse(json).games.demo
      return data?.dates?.played === 2 && data
    }, 'the merged game data')
    assert.deepEqual(stored.dates, { played: 2, win: 1, kills: 203 })
  })

  it('hands a reward with no cap given through the three-argument overGameReward', async () => {
    const before = await info(server, 'Carol')
    const from = carol.texts.length
    carol.command('bonus 1 0')
    await carol.waitText(/本轮游戏获得奖励/, 5000, from)
    const after = await info(server, 'Carol')
    const gained = after.money - before.money
    // 1 money times a multiplier from 1 to 3600, credited three times over
    assert.ok(gained >= 3 && gained <= 3 * 3600 && gained % 3 === 0, 'gained ' + gained)
  })

  it('spawns a game board from gameConfig.yml at start', async () => {
    const pos = bob.position
    await server.stop()
    server.writeFile('plugins/MineNia/gameConfig.yml',
      `demo:\n  pos: "${pos.x.toFixed(1)},${(pos.y + 2).toFixed(1)},${pos.z.toFixed(1)},world"\n  key: kills\n  title: "Demo Kills"\n`)
    await server.start()
    bob = await server.join('Bob')
    await until(() => nameTags(bob).includes('Demo Kills'), 'the game board title')
    const tags = nameTags(bob).map(t => t.replace(/§./g, ''))
    assert.ok(tags.includes('#1 Bob  203') && tags.includes('#2 Carol  5'), tags.join(' | '))
  })
})

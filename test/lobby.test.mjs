// Jobs 4 (lobby), 11 (shop and /selfhelp) and 12 (leaderboards, Mr. Sheep).
import { describe, it, before, after } from 'node:test'
import assert from 'node:assert/strict'
import { Server, sleep, until, info, billing } from './harness.mjs'

const nameTags = player => (player.packets.add_entity ?? [])
  .map(p => p.metadata.find(m => m.key === 'nametag')?.value).filter(Boolean).map(t => t.replace(/§./g, ''))

describe('lobby, shop and leaderboards', () => {
  const server = new Server('lobby')
  let ann, payments

  before(async () => {
    // First run: the leaderboard players, rain, and a spawn beside the boards and Mr. Sheep.
    await server.start()
    for (const [name, money, point, grade] of [['Ann', 300, 7, 2], ['Ben', 500, 3, 9], ['Cat', 100, 9, 5]]) {
      const player = await server.join(name)
      for (const [type, value] of [['money', money], ['point', point], ['grade', grade]]) {
        await server.console(`fap eco set ${name} ${type} ${value}`, 300)
      }
      await server.quit(player)
    }
    await server.console('setworldspawn 90 4 40')
    await server.console('weather rain 1000000')
    await server.stop()
    payments = await billing(server.billingPort)
    await server.start()
    ann = await server.join('Ann')
    await ann.waitText(/你未设置密码/)
  })
  after(async () => {
    payments.close()
    await server.stop()
  })

  it('turns the weather off, shows the three boards with the top players and spawns Mr. Sheep', async () => {
    const weather = (ann.packets.level_event ?? []).map(p => p.event)
    assert.ok(!weather.includes('start_rain'), weather.join(' '))
    await until(() => ['全服等级榜单', '全服像素币榜单', '全服绿宝石榜单'].every(t => nameTags(ann).includes(t)), 'the boards')
    const tags = nameTags(ann)
    for (const line of ['#1 Ben  9', '#2 Cat  5', '#3 Ann  2', '#1 Ben  500', '#2 Ann  300', '#1 Cat  9', '#4 unknown  0']) {
      assert.ok(tags.includes(line), line + ' in ' + tags.join(' | '))
    }
    assert.ok((ann.packets.add_entity ?? []).some(p => p.entity_type === 'minecraft:sheep' &&
      /Mr\.Sheep/.test(nameTags({ packets: { add_entity: [p] } })[0] ?? '')))
  })

  it('locks the inventory for non-ops and keeps beds unbreakable', async () => {
    const dan = await server.join('Dan')
    await dan.waitText(/你未设置密码/)
    const item = dan.packets.inventory_slot.filter(p => p.window_id === 'inventory' && p.slot === 0).at(-1).item
    const drops = () => dan.packets.add_item_entity?.length ?? 0
    const drop = () => dan.client.queue('inventory_transaction', {
      transaction: {
        legacy: { legacy_request_id: 0 },
        transaction_type: 'normal',
        actions: [
          { source_type: 'container', inventory_id: 'inventory', slot: 0, old_item: item, new_item: { network_id: 0 } },
          { source_type: 'world_interaction', flags: 0, slot: 0, old_item: { network_id: 0 }, new_item: item }
        ]
      }
    })
    drop()
    await sleep(1500)
    assert.equal(drops(), 0)
    await server.console('op Dan')
    drop()
    await until(() => drops() === 1, 'the op\'s drop')

    await server.console('gamemode 1 Dan')
    const { x, z } = dan.position
    const [stoneX, bedX] = [Math.floor(x) + 2, Math.floor(x) + 4]
    const updates = at => (dan.packets.update_block ?? []).filter(p => p.position.x === at && p.position.z === Math.floor(z))
    dan.command(`setblock ${stoneX} 4 ${Math.floor(z)} stone`)
    dan.command(`setblock ${bedX} 4 ${Math.floor(z)} 26`)
    await until(() => updates(stoneX).length && updates(bedX).length, 'the placed blocks')
    const [stone, bed] = [updates(stoneX)[0].block_runtime_id, updates(bedX)[0].block_runtime_id]
    const breakBlock = bx => dan.client.queue('inventory_transaction', {
      transaction: {
        legacy: { legacy_request_id: 0 },
        transaction_type: 'item_use',
        actions: [],
        transaction_data: {
          action_type: 'break_block',
          block_position: { x: bx, y: 4, z: Math.floor(z) },
          face: 1,
          hotbar_slot: 0,
          held_item: { network_id: 0 },
          player_pos: dan.position,
          click_pos: { x: 0.5, y: 1, z: 0.5 },
          block_runtime_id: 0
        }
      }
    })
    breakBlock(stoneX)
    await until(() => updates(stoneX).length > 1, 'the stone broken')
    assert.notEqual(updates(stoneX).at(-1).block_runtime_id, stone)
    breakBlock(bedX)
    await until(() => updates(bedX).length > 1, 'the bed answer')
    assert.equal(updates(bedX).at(-1).block_runtime_id, bed)
    await server.quit(dan)
  })

  it('spawns a leaderboard at the player with /ft and keeps its chunk loaded', async () => {
    await server.console('op Ann')
    ann.command('tpos 300 4 300')
    await sleep(1000)
    const before = nameTags(ann).length
    ann.command('ft money')
    await until(() => nameTags(ann).slice(before).includes('全服像素币榜单'), 'the /ft board')
    ann.command('tpos 90 4 40')
    await sleep(2000)
    await server.console('gc', 3000)
    const from = (ann.packets.add_entity ?? []).length
    ann.command('tpos 300 4 300')
    await until(() => nameTags({ packets: { add_entity: ann.packets.add_entity.slice(from) } }).includes('全服像素币榜单'),
      'the board still there')
  })

  it('opens the lobby item menus with a swing', async () => {
    const slotItem = slot => ann.packets.inventory_slot.filter(p => p.window_id === 'inventory' && p.slot === slot).at(-1).item
    // no game server is registered here, which slot 0 says
    for (const [slot, title] of [[0, /暂时没有更多游戏服务器/], [1, /我的藏品/], [5, /我的菜单/], [8, /切换大厅/]]) {
      const forms = ann.forms.length
      const texts = ann.texts.length
      ann.client.queue('mob_equipment', {
        runtime_entity_id: ann.entityId, item: slotItem(slot), slot, selected_slot: slot, window_id: 'inventory'
      })
      await sleep(300)
      ann.swing()
      await until(() => ann.forms.slice(forms).some(f => title.test(f.title)) || ann.texts.slice(texts).some(t => title.test(t)),
        'the menu of slot ' + slot)
    }
  })

  it('sells a product from shop.yml after the confirm form, with the discount, and refuses when short', async () => {
    await server.console('fap eco set Ann money 799')
    await server.console('fap eco set Ann point 10')
    let confirm = await ann.formCommand('buy vip7', /是否购买/)
    assert.equal(confirm.title, '是否购买§eVIP §7(7天)?')
    assert.match(confirm.content, /^正在购买的商品: §eVIP §7\(7天\)\n花费像素币 -80\.0% -> 1000\n/)
    let from = ann.texts.length
    ann.answer(confirm, 1)
    await ann.waitText(/没有足够的像素币购买/, 5000, from)
    await server.console('fap eco set Ann money 800')
    confirm = await ann.formCommand('buy vip7', /是否购买/)
    from = ann.texts.length
    ann.answer(confirm, 1)
    await ann.waitText(/购买成功！花费: §e800像素币 §a10绿宝石/, 5000, from)
    await ann.waitText(/恭喜您！获得一个新的§cRank:§a vip/, 5000, from)
    await ann.waitText(/感谢购买！VIP已到账/, 5000, from)
    const left = await info(server, 'Ann')
    assert.deepEqual([left.money, left.point], [0, 0])
  })

  it('checks the /selfhelp amount and shows the payment platform\'s answer', async () => {
    const selfhelp = async (amount, type) => {
      const form = await ann.formCommand('selfhelp', /自助购买/)
      ann.answer(form, [null, amount, form.content[2].options.indexOf(type)])
    }
    let from = ann.texts.length
    await selfhelp('many', '绿宝石')
    await ann.waitText(/请输入金额/, 5000, from)
    await selfhelp('0', '绿宝石')
    await ann.waitText(/购买数量需要大于0/, 5000, from)
    await selfhelp('5', '绿宝石')
    await ann.waitText(/购买失败！你的余额: 0/, 10000, from)
    assert.equal((await info(server, 'Ann')).point, 0)

    // a paid answer, from this test's own responder
    payments.close()
    await sleep(300)
    payments = await billing(server.billingPort, { code: '101', data: [{ money: '95' }] })
    from = ann.texts.length
    await selfhelp('5', '绿宝石')
    await ann.waitText(/购买成功！你获得§l50§r§a绿宝石/, 10000, from)
    await selfhelp('2', '像素币')
    await ann.waitText(/购买成功！你获得§l2000§r§a像素币/, 10000, from)
    const after = await info(server, 'Ann')
    assert.deepEqual([after.money, after.point], [2000, 50])
    assert.match(payments.requests[0], /^\/Api\/Pay\?sign=[0-9a-f]{32}&sid=.*&wname=Ann&.*&money=5$/)
  })

  it('drops the sidebar and flight when a ranked player leaves the lobby level through a portal', async () => {
    let eli = await server.join('Eli')
    await server.console('fap rank add Eli 1 7')
    await server.quit(eli)
    eli = await server.join('Eli')
    await server.console('op Eli')
    const mayFly = () => eli.packets.adventure_settings?.filter(p => String(p.user_id) === String(eli.entityId)).at(-1)?.flags.allow_flight
    const sidebar = []
    eli.client.on('set_display_objective', () => sidebar.push(true))
    eli.client.on('remove_objective', () => sidebar.push(false))
    await until(() => sidebar.at(-1) && mayFly(), 'the sidebar and flight in the lobby')
    const { x, y, z } = eli.position
    for (const dy of [0, 1]) eli.command(`setblock ${Math.floor(x)} ${Math.floor(y) + dy} ${Math.floor(z)} 90`)
    let nether = false
    eli.client.once('change_dimension', () => { nether = true })
    let tick = 0
    // a few small moves inside the portal, the eyes 1.62 above the feet, until the host moves the player
    await until(async () => {
      eli.client.queue('move_player', {
        runtime_id: Number(eli.entityId), position: { x: x + (tick % 2) * 0.05, y: y + 1.62, z }, pitch: 0, yaw: 0, head_yaw: 0,
        mode: 'normal', on_ground: true, ridden_runtime_id: 0, tick: BigInt(tick++)
      })
      await sleep(250)
      return nether
    }, 'the move to the nether', 20000)
    await sleep(1500)
    assert.deepEqual([sidebar.at(-1), mayFly()], [false, false])
  })
})

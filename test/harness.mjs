// Test harness: lays out a fresh PowerNukkit server folder with run.sh, starts the real host with
// its console on a pipe, and joins players with bedrock-protocol.
import { spawn, execFileSync } from 'node:child_process'
import { mkdtempSync, writeFileSync, readFileSync, mkdirSync, existsSync } from 'node:fs'
import { tmpdir } from 'node:os'
import { join, dirname } from 'node:path'
import { fileURLToPath } from 'node:url'
import bp from 'bedrock-protocol'

export const ROOT = join(dirname(fileURLToPath(import.meta.url)), '..')
const HOST_JAR = join(ROOT, 'build', 'powernukkit-1.6.0.1-PN-shaded.jar')
export const sleep = ms => new Promise(resolve => setTimeout(resolve, ms))

export function sql (db, query) {
  return execFileSync('mysql', ['-uroot', '-N', '-B', db, '-e', query], { encoding: 'utf8' }).trim()
}

export function redis (db, ...args) {
  return execFileSync('redis-cli', ['-n', String(db), ...args], { encoding: 'utf8' }).trim()
}

/** Waits until check() returns a truthy value, polling. */
export async function until (check, what, timeout = 15000) {
  const end = Date.now() + timeout
  for (;;) {
    const value = await check()
    if (value) return value
    if (Date.now() > end) throw new Error('timed out waiting for ' + what)
    await sleep(100)
  }
}

/** Reads a player's money, point, grade and exp from the console's /info answer. */
export async function info (server, name) {
  const out = await server.console('info ' + name)
  const value = label => Number(out.match(new RegExp(label + '(?:§.)*(\\d+)'))?.[1])
  return { money: value('像素币: '), point: value('绿宝石: '), grade: value('等级: (?:§.)*\\['), exp: value('经验: ') }
}

let serial = 0

export class Server {
  /**
   * @param {string} name  a name for the run: the database is minenia_<name>
   * @param {object} opts  port, redisDb, config (lines replacing keys of config.yml),
   *                       files ({relative path: content}) written before the first start
   */
  constructor (name, opts = {}) {
    this.name = name
    this.port = opts.port ?? 19140 + (process.pid % 40) * 4 + serial++
    this.statusPort = this.port + 1000
    this.billingPort = this.port + 2000
    this.redisDb = opts.redisDb ?? 1 + (process.pid + serial) % 15
    this.db = 'minenia_' + name
    this.dir = mkdtempSync(join(tmpdir(), 'minenia-' + name + '-'))
    sql('mysql', `DROP DATABASE IF EXISTS \`${this.db}\`; CREATE DATABASE \`${this.db}\``)
    redis(this.redisDb, 'FLUSHDB')
    execFileSync(join(ROOT, 'run.sh'), ['layout', this.dir], {
      env: {
        ...process.env,
        MINENIA_DB: this.db,
        MINENIA_REDIS_DB: String(this.redisDb),
        MINENIA_PORT: String(this.port),
        MINENIA_BILLING_PORT: String(this.billingPort),
        MINENIA_STATUS_PORT: String(this.statusPort)
      }
    })
    // A flat world: quick to generate, and no player spawns in water.
    writeFileSync(join(this.dir, 'server.properties'), readFileSync(join(this.dir, 'server.properties'), 'utf8') +
      'level-type=FLAT\n')
    this.configFile = join(this.dir, 'plugins/MineNia/config.yml')
    for (const [key, value] of Object.entries(opts.config ?? {})) this.setConfig(key, value)
    for (const [path, content] of Object.entries(opts.files ?? {})) this.writeFile(path, content)
  }

  setConfig (key, value) {
    const text = readFileSync(this.configFile, 'utf8')
    const line = `${key}: ${JSON.stringify(value)}`
    const re = new RegExp(`^${key}:.*(\\n  - .*)*$`, 'm')
    writeFileSync(this.configFile, re.test(text) ? text.replace(re, line) : text + line + '\n')
  }

  writeFile (path, content) {
    mkdirSync(dirname(join(this.dir, path)), { recursive: true })
    writeFileSync(join(this.dir, path), content)
  }

  readFile (path) {
    const file = join(this.dir, path)
    return existsSync(file) ? readFileSync(file, 'utf8') : null
  }

  async start () {
    this.lines = []
    this.proc = spawn('java', ['--add-opens', 'java.base/java.lang=ALL-UNNAMED', '-cp', HOST_JAR, 'cn.nukkit.Nukkit', '--language', 'eng'], { cwd: this.dir })
    let buffer = ''
    const onData = data => {
      buffer += data.toString()
      const parts = buffer.split('\n')
      buffer = parts.pop()
      for (const line of parts) {
        // eslint-disable-next-line no-control-regex
        this.lines.push(line.replace(/\x1b\[[0-9;]*m/g, ''))
        if (process.env.MINENIA_SERVER_LOG) console.log('[server]', line)
      }
    }
    this.proc.stdout.on('data', onData)
    this.proc.stderr.on('data', onData)
    this.exited = new Promise(resolve => this.proc.on('exit', resolve))
    // a host left running by a failed test must not outlive the test file
    process.once('exit', () => this.proc.kill('SIGKILL'))
    await this.waitLog(/Done \(.*\)! For help/, 90000)
    return this
  }

  log () {
    return this.lines.join('\n')
  }

  /** Waits for a console line matching re that arrives after line number `from`. */
  waitLog (re, timeout = 15000, from = 0) {
    return until(() => this.lines.slice(from).find(line => re.test(line)), 'server log ' + re, timeout)
  }

  /** Runs a console command and returns the lines it printed within `wait` ms. */
  async console (command, wait = 1500) {
    const from = this.lines.length
    this.proc.stdin.write(command + '\n')
    await sleep(wait)
    return this.lines.slice(from).join('\n')
  }

  /** Stops the host; does nothing when it has not started or has exited already. */
  async stop () {
    if (!this.proc || this.proc.exitCode !== null || this.proc.signalCode !== null) return
    await Promise.all((this.clients ?? []).map(client => client.close()))
    this.proc.stdin.write('stop\n')
    await this.exited
  }

  /** The player leaves, and the plug-in has saved their record. */
  async quit (player) {
    const from = this.lines.length
    await player.close()
    await this.waitLog(new RegExp(`玩家 ${player.username} 数据保存完成`), 10000, from)
  }

  /**
   * Joins a player. Unless opts.ready is false, waits until the plug-in has loaded the player's
   * record (its join callbacks run after the spawn).
   */
  async join (username, opts = {}) {
    const from = this.lines.length
    const player = new Player(this, username, opts)
    await player.connect().catch(e => { player.client.close(); throw e })
    this.clients = [...(this.clients ?? []), player]
    if (opts.ready !== false) {
      await this.waitLog(new RegExp(`已同步玩家 ${username} 数据`), 15000, from)
      await sleep(300)
    }
    return player
  }
}

export class Player {
  constructor (server, username, opts) {
    this.server = server
    this.username = username
    this.opts = opts
    this.texts = []
    this.forms = []
    this.packets = {}
  }

  connect () {
    const client = bp.createClient({
      host: '127.0.0.1',
      port: this.server.port,
      username: this.username,
      offline: true,
      version: '1.18.30',
      raknetBackend: 'jsp-raknet',
      skipPing: true,
      skinData: { LanguageCode: this.opts.language ?? 'zh_CN' }
    })
    client.compressionThreshold = -1
    this.client = client
    client.on('error', () => {})
    client.on('text', packet => packet.type === 'tip' ? (this.packets.tip ??= []).push(packet.message) : this.texts.push(packet.message))
    client.on('modal_form_request', packet => this.forms.push({ id: packet.form_id, ...JSON.parse(packet.data) }))
    client.on('start_game', packet => { this.entityId = packet.runtime_entity_id; this.position = packet.player_position })
    client.on('kick', packet => { this.kicked = packet.message })
    for (const name of ['transfer', 'set_display_objective', 'remove_objective', 'set_score', 'boss_event',
      'add_entity', 'set_entity_data', 'update_attributes', 'level_event', 'add_item_entity', 'update_block', 'inventory_slot', 'inventory_content', 'adventure_settings', 'set_title', 'move_player']) {
      client.on(name, packet => (this.packets[name] ??= []).push(packet))
    }
    return new Promise((resolve, reject) => {
      client.once('spawn', () => resolve(this))
      client.once('kick', packet => reject(new Error('kicked: ' + packet.message)))
      setTimeout(() => reject(new Error('no spawn for ' + this.username)), 30000)
    })
  }

  /**
   * Leaves the server. The host does not act on this client's RakNet disconnect notification, so
   * the console kicks the player first, which the host handles as the player quitting.
   */
  async close () {
    if (this.closed) return
    this.closed = true
    if (!this.kicked && this.server.proc.exitCode === null) await this.server.console('kick ' + this.username, 300)
    this.client.close()
  }

  /** Sends a chat command, as the client does when a player types it. */
  command (line) {
    this.client.queue('command_request', {
      command: line.startsWith('/') ? line : '/' + line,
      origin: { type: 'player', uuid: '', request_id: '' },
      internal: false,
      version: 52
    })
  }

  chat (message) {
    this.client.queue('text', {
      type: 'chat', needs_translation: false, source_name: this.username, message, xuid: '', platform_chat_id: ''
    })
  }

  /** Swings the arm, as a tap with the held item does. */
  swing () {
    this.client.queue('animate', { action_id: 'swing_arm', runtime_entity_id: this.entityId })
  }

  holdSlot (slot) {
    this.client.queue('mob_equipment', {
      runtime_entity_id: this.entityId,
      item: { network_id: 0 },
      slot,
      selected_slot: slot,
      window_id: 'inventory'
    })
  }

  /** Waits for a text message matching re that arrives after index `from`. */
  waitText (re, timeout = 10000, from = 0) {
    return until(() => this.texts.slice(from).find(text => re.test(text)), `text ${re} for ${this.username}`, timeout)
  }

  textsSince (from) {
    return this.texts.slice(from).join('\n')
  }

  /** Waits for a form whose title matches re and which arrives after index `from`. */
  waitForm (re, timeout = 10000, from = 0) {
    return until(() => this.forms.slice(from).find(form => re.test(form.title)), `form ${re} for ${this.username}`, timeout)
  }

  /** Answers a form: a button index, an array of custom form values, or null to close it. */
  answer (form, data) {
    this.client.queue('modal_form_response', { form_id: form.id, data: JSON.stringify(data) })
  }

  /** Opens a form by running `line`, then answers it with `data`. */
  async formCommand (line, titleRe, data) {
    const from = this.forms.length
    this.command(line)
    const form = await this.waitForm(titleRe, 10000, from)
    if (data !== undefined) this.answer(form, data)
    return form
  }
}

/** Receives the UDP status broadcast on this machine. */
export async function statusReceiver (port) {
  const dgram = await import('node:dgram')
  const socket = dgram.createSocket({ type: 'udp4', reuseAddr: true })
  const messages = []
  socket.on('message', message => messages.push({ at: Date.now(), ...JSON.parse(message.toString()) }))
  await new Promise(resolve => socket.bind(port, '127.0.0.1', resolve))
  return { messages, close: () => socket.close() }
}

/** Starts the billing stand-in, or a test's own responder when `answer` is given. */
export async function billing (port, answer) {
  if (!answer) {
    const proc = spawn('node', [join(ROOT, 'stubs/billing/server.js'), String(port)])
    await new Promise(resolve => proc.stdout.once('data', resolve))
    return { requests: [], close: () => proc.kill() }
  }
  const http = await import('node:http')
  const requests = []
  const server = http.createServer((req, res) => {
    requests.push(req.url)
    res.end(JSON.stringify(answer))
  })
  await new Promise(resolve => server.listen(port, '127.0.0.1', resolve))
  return { requests, close: () => server.close() }
}

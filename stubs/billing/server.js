// Stand-in for the outside payment platform that /selfhelp calls (see README). It answers every
// payment request unpaid: code 102, balance 0. It never answers paid.
// Usage: node stubs/billing/server.js [port]
const http = require('http')

const port = Number(process.argv[2] || process.env.MINENIA_BILLING_PORT || 8765)
http.createServer((req, res) => {
  console.log(`[billing stand-in] ${req.method} ${req.url}`)
  res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' })
  res.end(JSON.stringify({ code: '102', msg: '余额不足', data: [{ money: '0' }] }))
}).listen(port, '127.0.0.1', () => console.log(`[billing stand-in] listening on 127.0.0.1:${port}`))

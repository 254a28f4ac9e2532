/*
 * Joins a multicast group so status packets can be both received and sent. The constructor opens
 * the socket and a reusable 64 KiB receive buffer. run() reads one packet, decodes it as a
 * ServerPo and logs its name. sendMessage() sends each message from a fresh socket to the stored
 * address and port. Errors are printed, not thrown.
 */
package dradelix.socket;

import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

import dradelix.ServerPo;

public class SocketUdp implements Runnable {
    private MulticastSocket server;
    private DatagramPacket packet;

    private String ip;
    private int port;

    public SocketUdp(String ip, int port) {
        try {
            this.ip = ip;
            this.port = port;
            this.server = new MulticastSocket(port);
            // A null interface defers to the socket's own interface setting.
            this.server.joinGroup(new InetSocketAddress(InetAddress.getByName(ip), port), null);
            byte[] b = new byte[65536];
            packet = new DatagramPacket(b, b.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Each call handles at most one packet, and receive blocks until one arrives.
        if (server != null && !server.isClosed()) {
            try {
                this.server.receive(this.packet);
                // Offset and length keep leftover bytes of the reused buffer out of the string.
                String json = new String(this.packet.getData(), this.packet.getOffset(), this.packet.getLength());
                ServerPo serverPo = new Gson().fromJson(json, ServerPo.class);
                System.out.println("[DradeLix] 接收到一条服务器信息来自: " + serverPo.serverName);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 发送UDP消息
     *
     * @param msg 消息内容
     */
    public void sendMessage(String msg) {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] bytes = msg.getBytes();
            DatagramPacket packet = new DatagramPacket(
                    bytes,
                    bytes.length,
                    InetAddress.getByName(ip),
                    port
            );
            socket.send(packet);
            socket.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

// Stand-in for an NTP time server: answers time requests over UDP on 127.0.0.1 with its clock
// plus the offset given at start.
package server;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class NtpServer {
    private final DatagramSocket socket;
    private final long offsetMillis;

    private NtpServer(long offsetMillis) throws SocketException {
        this.offsetMillis = offsetMillis;
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "NtpServer");
        thread.setDaemon(true);
        thread.start();
    }

    public static NtpServer start(long offsetMillis) throws SocketException {
        return new NtpServer(offsetMillis);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        try {
            while (true) {
                DatagramPacket in = new DatagramPacket(new byte[48], 48);
                socket.receive(in);
                TimeStamp received = TimeStamp.getNtpTime(System.currentTimeMillis() + offsetMillis);
                NtpV3Impl request = new NtpV3Impl();
                request.setDatagramPacket(in);
                NtpV3Impl answer = new NtpV3Impl();
                answer.setLeapIndicator(NtpV3Packet.LI_NO_WARNING);
                // Always version 3, where a standard NTP server echoes the version number of the
                // request it answers.
                answer.setVersion(NtpV3Packet.VERSION_3);
                answer.setMode(NtpV3Packet.MODE_SERVER);
                answer.setStratum(1);
                answer.setOriginateTimeStamp(request.getTransmitTimeStamp());
                // Under the NTP standard the reference time is when the server's clock was last
                // set; here it is each request's arrival.
                answer.setReferenceTime(received);
                answer.setReceiveTimeStamp(received);
                answer.setTransmitTime(TimeStamp.getNtpTime(System.currentTimeMillis() + offsetMillis));
                DatagramPacket out = answer.getDatagramPacket();
                out.setAddress(in.getAddress());
                out.setPort(in.getPort());
                socket.send(out);
            }
        } catch (IOException e) {
            // The socket was closed by stop().
        }
    }
}

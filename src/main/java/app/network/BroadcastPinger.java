/*
 * Sends UDP "ping" datagrams to the limited broadcast address and then to the broadcast address of
 * each up, non-loopback interface, collects every reply datagram, and reports one responding host
 * through a callback. pingNetwork builds an AsyncTask on the executor. Its background step runs
 * sendBroadcast, which calls awaitPong after each send. awaitPong reads replies and then scans all
 * packets gathered so far for a "pong" payload. reportResult then hands the last host found to
 * onSuccess, or reports onError if none was found. Settings such as waitForReply are read while
 * the task runs, so changing them mid-run affects the next wait.
 */
package app.network;

import android.os.AsyncTask;

import com.tornevan.core.util.Validation;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Executor;

import app.control.AsyncTaskPool;
import logging.Logger;

/**
 * BroadcastPinger allows sending a series of UDP broadcasts.  The replies will be collected in {@link #packets}
 */
public class BroadcastPinger {
    /**
     * The class name plus hashCode() % 1000 lets log lines from different pinger instances be told
     * apart. Because hashCode can be negative, the suffix ranges from -999 to 999.
     */
    private final String tag = BroadcastPinger.class.getCanonicalName() + "." + String.valueOf(hashCode() % 1000);
    /**
     * When true, awaitPong keeps receiving until the socket timeout ends the wait, collecting
     * every reply. When false, the do-while body runs once, so each wait reads at most one
     * datagram.
     */
    private boolean waitForReply = true;
    /**
     * Applied to the socket before any send. Each awaitPong wait ends once this many milliseconds
     * pass without a datagram, so with waitForReply true every wait normally lasts at least this
     * long.
     */
    private int timeoutMs = 1000;
    private Executor executor = AsyncTaskPool.THREAD_POOL_EXECUTOR;
    /**
     * Replies accumulate here across every awaitPong call and every pingNetwork run on this
     * instance, and nothing in this class clears the list. Each scan therefore also sees packets
     * from earlier waits and earlier runs.
     */
    private List<DatagramPacket> packets = new ArrayList<>();

    /**
     * Both methods are called from the task's background thread inside doInBackground, not from
     * the thread that called pingNetwork.
     */
    public interface PingCallback {
        void onSuccess(String hostAddress);
        void onError(Exception e);
    }

    /**
     * @return a list of all packets received as a result of calling {@link #pingNetwork(String, PingCallback)}
     */
    public List<DatagramPacket> getPackets() {
        // packets is set at construction and never reassigned in this class, so the fallback only
        // guards the null case. Otherwise the live list is returned, and it keeps growing if later
        // runs add replies.
        if (packets == null) {
            return new ArrayList<>();
        }
        return packets;
    }

    /**
     * ping the network
     *
     * @return the task that ran
     */
    public AsyncTask pingNetwork(final String identifier, PingCallback callback) {
        // The callback is passed as the task's only execution parameter, so pingCallbacks[0]
        // inside the task is that callback.
        return new AsyncTask<PingCallback, Void, Void>() {
            @Override
            protected Void doInBackground(PingCallback... pingCallbacks) {
                // Exceptions escaping sendBroadcast, such as a failure to open the socket or to
                // list interfaces, are logged and sent to onError. The task's own result is always
                // null.
                try {
                    sendBroadcast(pingCallbacks);
                } catch (Exception e) {
                    Logger.logException(tag, "", e);
                    pingCallbacks[0].onError(e);
                }

                return null;
            }

            // All sends and receives share one socket. A reply to an earlier ping can therefore
            // arrive during a later wait, and each wait's scan covers everything received so far.
            private void sendBroadcast(PingCallback... pingCallbacks) throws SocketException {
                String ping = "ping";

                // Construct packet with "ping" payload
                byte[] pingBuffer = ping.getBytes();

                // The socket is bound to an ephemeral local port, which is where replies to every
                // ping in this run arrive.
                DatagramSocket socket = new DatagramSocket();
                socket.setBroadcast(true);
                // The timeout must be set before the first receive, or awaitPong could block
                // indefinitely when no reply comes.
                socket.setSoTimeout(timeoutMs);

                // Always try sending to the "general" broadcast address first which is 255.255.255.255
                // We will redundantly try to send to the interface-specific broadcast addresses below as well.
                // The system property "circle.ping.address" (e.g. 127.0.0.1) sends the ping there alone.
                String pingAddress = System.getProperty("circle.ping.address", "255.255.255.255");
                // A resolve or send failure here is only logged. The wait below and the interface
                // walk still run, so one failed send does not end the run.
                try {
                    DatagramPacket pingPacket = new DatagramPacket(pingBuffer, pingBuffer.length, InetAddress.getByName(pingAddress), 4445);

                    Logger.debug(tag, "Sending packet on " + pingAddress);
                    socket.send(pingPacket);
                } catch (Exception e) {
                    Logger.logException(tag, "", e);
                }

                // The boolean only chooses the log line; a found host is kept in pongHost for
                // reportResult.
                if (awaitPong(socket, pingCallbacks)) {
                    Logger.debug(tag, "Got response from " + pingAddress);
                } else {
                    Logger.debug(tag, "No response from " + pingAddress);
                }
                // With an override, the outcome is decided by that single wait, and no interface
                // broadcast addresses are tried.
                if (!"255.255.255.255".equals(pingAddress)) {
                    socket.close();
                    reportResult(pingCallbacks);
                    return;
                }

                // Get a list of all interfaces on the device, we will loop through them sending pings on each broadcast address
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface networkInterface = en.nextElement();

                    if (networkInterface.isLoopback()) {
                        Logger.info(tag, "doPingPong ignoring loopback");
                        continue;
                    }

                    if (!networkInterface.isUp()) {
                        Logger.info(tag, "doPingPong interface down, ignoring " + networkInterface.getDisplayName());
                        continue;
                    }

                    // interface address is a NetworkInterface,InetAddress pair where InetAddress is on same subnet as NetworkInterface
                    for (InterfaceAddress adr : networkInterface.getInterfaceAddresses()) {
                        InetAddress broadcast = adr.getBroadcast();

                        //InterfaceAddress is an IPv4-domain address,IP version 4, if broadcast is not null
                        if (broadcast == null) {
                            Logger.info(tag, "doPingPong null broadcast addr for " + adr.toString());
                            continue;
                        }

                        // A failed send or wait on one broadcast address is logged, and the loop
                        // moves on to the next address.
                        try {
                            // Send the broadcast via this socket.
                            DatagramPacket sendPacket = new DatagramPacket(pingBuffer, pingBuffer.length, broadcast, 4445);

                            Logger.debug(tag, "Sending packet on " + broadcast.toString());
                            socket.send(sendPacket);

                            // Example: one Wi-Fi interface with a single IPv4 address gives two
                            // sends and two waits. With waitForReply true and the default 1000 ms,
                            // the run lasts about two seconds even when replies arrive early.
                            if (awaitPong(socket, pingCallbacks)) {
                                Logger.debug(tag, "Got response from " + broadcast.toString());
                            } else {
                                Logger.debug(tag, "No response from " + broadcast.toString());
                            }
                        } catch (Exception e) {
                            Logger.logException(tag, "", e);
                        }
                    }
                }

                socket.close();
                // The callback receives whatever pongHost the most recent matching scan stored,
                // across the limited broadcast and all interface addresses.
                reportResult(pingCallbacks);

            }

            // This field belongs to one task instance, so runs do not share it. Every matching
            // scan overwrites it, and a failed scan leaves it unchanged. It stays null if no wait
            // matched, which reportResult turns into onError.
            private String pongHost;

            // Called once per sendBroadcast path, after the socket is closed; exactly one of
            // onSuccess or onError runs here.
            private void reportResult(PingCallback... pingCallbacks) {
                if (pongHost != null) {
                    pingCallbacks[0].onSuccess(pongHost);
                } else {
                    pingCallbacks[0].onError(new Exception("UDP readPong retval false"));
                }
            }

            private boolean awaitPong(final DatagramSocket socket, PingCallback... pingCallbacks) {
                String pongIdentifier;
                boolean haveResponse = false;

                Logger.debug(tag, "waiting for a reply mWaitForTimeout? " + waitForReply);

                // collect responses until the socket times out, or take only the first one if not waiting for the timeout
                do {
                    // A fresh 1024-byte buffer is used per datagram because the packet object
                    // itself is stored in packets. Reusing one buffer would overwrite the data of
                    // packets already stored. Longer datagrams are truncated to 1024 bytes.
                    byte[] receiveBuffer = new byte[1024];
                    DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
                    try {
                        /* this is a blocking call, so there's a timeout on the socket set previously to keep things moving.
                         * if there's a timeout, break loop */
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        Logger.debug(tag, "UDP response timeout");
                        // A timeout ends collection normally and falls through to the scan below.
                        break;
                    } catch (IOException e) {
                        Logger.logException(tag, "IOException ", e);
                        // Other receive errors return false without scanning, leaving any host
                        // found by an earlier wait in pongHost.
                        return false;
                    }

                    Logger.debug(tag, "Got UDP broadcast response");
                    packets.add(packet);
                } while (waitForReply);

                // Example: identifier "abc" makes the expected reply "pong-abc". An identifier
                // that Validation.isValid rejects leaves plain "pong", which the first branch
                // below then matches.
                if (Validation.isValid(identifier)) {
                    pongIdentifier = "pong-" + identifier;
                } else {
                    pongIdentifier = "pong";
                }

                Logger.debug(tag, "UDP identifier " + pongIdentifier);
                Logger.debug(tag, "UDP packet queue size: " + packets.size());

                boolean legacyPongFound = false;
                String circleHost = null;
                int numberOfPackets = packets.size();
                // The scan runs newest to oldest, and an exact match stops it at that packet. A
                // plain "pong" records its sender and continues, so without an exact match the
                // oldest plain pong's sender wins. Example: packets [A:"pong", B:"pong-abc",
                // C:"pong"] with identifier "abc" gives C first, then B matches and breaks, so the
                // host is B.
                for (int i = numberOfPackets - 1; i >= 0; i--) {
                    DatagramPacket pongPacket = packets.get(i);
                    // getData returns the whole 1024-byte buffer, not just the received length.
                    // trim strips the trailing zero bytes, because it removes every char at or
                    // below a space.
                    String message = new String(pongPacket.getData()).trim();
                    Logger.debug(tag, "UDP packet message: " + message);

                    // Note that because we are on a one-net LAN there should only be one response, so
                    // race condition when getting the addr from the pongPacket is extremely unlikely
                    if (message.equals(pongIdentifier)) {
                        haveResponse = true;

                        circleHost = pongPacket.getAddress().getHostAddress();
                        break;
                    } else if (message.equals("pong")) {
                        circleHost = pongPacket.getAddress().getHostAddress();
                        legacyPongFound = true;
                    }
                }

                // A plain "pong" counts as a response even when an identifier-specific reply was
                // expected.
                if (legacyPongFound) {
                    haveResponse = true;
                }

                if (haveResponse) {
                    Logger.debug(tag, "UDP hub host " + circleHost);
                    pongHost = circleHost;
                } else {
                    Logger.debug(tag, "UDP readPong retval false");
                }

                return haveResponse;
            }


        }.executeOnExecutor(executor, callback);
    }

    /**
     * The flag is read at the end of every receive iteration, so it governs all later waits of
     * this instance.
     */
    public void setWaitForReply(boolean waitForReply) {
        this.waitForReply = waitForReply;
    }
}

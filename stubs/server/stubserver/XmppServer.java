/*
 * Starts the push channel's XMPP server for the tests: Debian's prosody (apt-get install prosody; .ci/run
 * installs it), a real server, run in the foreground with a config written under target/prosody. It keeps
 * its accounts in memory and lets clients register in band (XEP-0077), which is how both the device and the
 * backend (PushSender) get their accounts. Plain connections with PLAIN sign-in, as smack 3.2.1 speaks it.
 * Listens on 127.0.0.1, port from the system property xmpp.port (default 5222), where apns/apn_server points.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class XmppServer
{
    public static final String HOST = "127.0.0.1";

    public static int port()
    {
        return Integer.parseInt(System.getProperty("xmpp.port", "5222"));
    }

    /**
     * Starts prosody once for the JVM (each Robolectric sandbox loads this class anew, so the process is
     * kept in the system properties) and waits until it accepts connections.
     */
    public static synchronized void start()
    {
        Process running = (Process) System.getProperties().get("xmppserver.process");
        if (running != null && running.isAlive())
            return;
        File dir = new File("target/prosody").getAbsoluteFile();
        dir.mkdirs();
        File config = new File(dir, "prosody.cfg.lua");
        String lua = String.join("\n",
                "run_as_root = true",
                "pidfile = \"" + dir + "/prosody.pid\"",
                "data_path = \"" + dir + "\"",
                "log = { info = \"" + dir + "/prosody.log\" }",
                "interfaces = { \"" + HOST + "\" }",
                "c2s_ports = { " + port() + " }",
                "modules_enabled = { \"roster\", \"saslauth\", \"disco\", \"ping\", \"register\" }",
                "modules_disabled = { \"s2s\", \"tls\" }",
                "default_storage = \"memory\"",
                "authentication = \"internal_plain\"",
                "allow_registration = true",
                "c2s_require_encryption = false",
                "allow_unencrypted_plain_auth = true",
                "VirtualHost \"" + HOST + "\"", "");
        try
        {
            Files.write(config.toPath(), lua.getBytes(StandardCharsets.UTF_8));
            Process process = new ProcessBuilder("prosody", "-F", "--config", config.getPath())
                    .redirectErrorStream(true).redirectOutput(new File(dir, "prosody.out")).start();
            System.getProperties().put("xmppserver.process", process);
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        }
        catch (IOException e)
        {
            throw new IllegalStateException("can't start prosody (apt-get install prosody)", e);
        }
        for (int i = 0; i < 100; i++)
        {
            try (Socket socket = new Socket())
            {
                socket.connect(new InetSocketAddress(HOST, port()), 200);
                return;
            }
            catch (IOException e)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException ie)
                {
                    break;
                }
            }
        }
        throw new IllegalStateException("prosody did not start, see target/prosody/prosody.out");
    }
}

/*
 * Runs a minimal blocking HTTP receiver that returns the text body of each incoming request. A
 * ServerSocket is opened on the first free port at or above the requested one. Each acceptRequest
 * call takes one connection, parses it with HttpCore and returns the body. The socket is shared
 * state: close or finishWaiting releases it, along with any thread blocked in accept. start or
 * reset then builds a fresh socket bound to the stored address and port, so callers listen, close,
 * and call start or reset before listening again.
 */
package app.fetch;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.ParseException;
import org.apache.http.ProtocolException;
import org.apache.http.impl.DefaultHttpRequestFactory;
import org.apache.http.impl.entity.EntityDeserializer;
import org.apache.http.impl.entity.LaxContentLengthStrategy;
import org.apache.http.impl.io.DefaultHttpRequestParser;
import org.apache.http.impl.io.SocketInputBuffer;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicLineParser;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

import app.evlatra.FileUtils;

public class HttpRequestServer {
    private InetAddress address;
    private int port;
    private ServerSocket serverSocket;

    public HttpRequestServer(InetAddress address) {
        this(address, 22245);
    }

    public HttpRequestServer(InetAddress address, int port) {
        int tries;

        this.address = address;
        // port stays 0 until a socket opens, so it doubles as the loop's success flag. If every
        // attempt fails it stays 0 and serverSocket stays null. A requested port of 0 lets the
        // system pick a free port, which ends the loop on the first try.
        this.port = 0;
        tries = 0;

        // Try successive ports until one can be opened, at most 1000 attempts
        while (this.port == 0 && tries < 1000) {
            tries++;
            try {
                // The backlog of 50 queues up to 50 pending connections. With 22245 taken, the
                // next try uses 22246, and so on, for at most 1000 ports.
                this.serverSocket = new ServerSocket(port, 50, address);
                this.port = this.serverSocket.getLocalPort();
                this.serverSocket.setReuseAddress(true);
                FileUtils.logWithCaller("Server Socket created on: " + this.serverSocket.getInetAddress().getHostAddress() + ":" + this.serverSocket.getLocalPort());
            } catch (IOException e) {
                e.printStackTrace();
                FileUtils.logWithCaller("Unable to use port:" + port);
                port++;
            }
        }
    }

    private String parseRequest(SocketInputBuffer inbuffer) throws IOException, HttpException {
        // Reads the request line and headers from the buffer, which leaves the same buffer
        // positioned at the body for the deserializer below.
        DefaultHttpRequestParser parser = new DefaultHttpRequestParser(inbuffer, new BasicLineParser(), new DefaultHttpRequestFactory(), new BasicHttpParams());
        HttpRequest request = parser.parse();

        // Only request types that can carry a body, such as POST, have their body read, with its
        // length taken from the headers. A GET or other bodiless request yields an empty string.
        if (request instanceof BasicHttpEntityEnclosingRequest) {
            return EntityUtils.toString(new EntityDeserializer(new LaxContentLengthStrategy())
                    .deserialize(inbuffer, request));
        }

        return "";
    }

    /*
     * Bind server socket to previously assigned address
     */
    public boolean bind() {
        try {
            // Binds the unbound socket that reset creates. A failure is logged and turned into
            // false rather than thrown.
            this.serverSocket.bind(new InetSocketAddress(this.address, this.port));
            FileUtils.logWithCaller("Server Socket bound on: " + this.serverSocket.getInetAddress().getHostAddress() + ":" + this.serverSocket.getLocalPort());
        } catch (IOException e) {
            e.printStackTrace();
            FileUtils.logWithCaller("Could not bind Server Socket: " + this.address + ":" + this.port);
            return false;
        }
        return true;
    }

    /*
     * Close the server socket
     */
    public void close() {
        FileUtils.logWithCaller("Closing Server Socket");
        try {
            if (this.serverSocket != null)
                this.serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * Returns port used to open the server socket.
     */
    public int getPort() {
        // Reads from the socket rather than the port field, so it reports the port actually in
        // use.
        return this.serverSocket.getLocalPort();
    }

    /*
     * Wait for an incoming connection on the server socket, reads the socket content
     * and parses it as an HTTP message.
     */
    public String acceptRequest() throws IOException {

        String sHTTPMessage = "";
        FileUtils.logWithCaller("Listening on socket");
        // Blocks until a client connects. Closing the server socket from another thread makes this
        // throw a SocketException, which propagates to the caller.
        Socket clientSocket = this.serverSocket.accept();

        // 1024 is the buffer size in bytes.
        SocketInputBuffer inbuffer = new SocketInputBuffer(clientSocket, 1024, new BasicHttpParams());

        try {
            // Malformed or cut-off requests are printed and produce an empty string. Other
            // IOExceptions propagate after the finally block closes the client connection. No
            // reply is written; the connection is just closed after the body is read.
            sHTTPMessage = parseRequest(inbuffer);

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (ConnectionClosedException e) {
            e.printStackTrace();
        } finally {
            clientSocket.close();
        }
        return sHTTPMessage;
    }

    /*
     * Makes sure the server socket is open to take the device's event messages.
     */
    public boolean start() {
        // Keeps an open socket as it is and rebuilds only a null or closed one, so repeated calls
        // are harmless.
        if (this.serverSocket != null && !this.serverSocket.isClosed())
            return true;
        return reset();
    }

    /*
     * Ends a wait in acceptRequest by closing the server socket; start or reset opens it again on
     * the same port.
     */
    public void finishWaiting() {
        this.close();
    }

    /*
     * Create a new server socket object with address reuse.
     */
    public boolean reset() {
        FileUtils.logWithCaller("Resetting Server Socket");
        this.close();

        try {
            this.serverSocket = new ServerSocket();
            // Address reuse is set before bind because it only affects sockets not yet bound. It
            // lets the same port be bound again soon after close while old connections linger.
            this.serverSocket.setReuseAddress(true);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        if (!this.bind())
            return false;
        return true;
    }
}

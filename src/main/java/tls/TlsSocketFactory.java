/*
 * Wraps another SSLSocketFactory so that each socket it creates has only TLSv1.2 enabled. Every
 * createSocket overload forwards its arguments to the delegate and passes the result through
 * enableProtocols. The cipher suite lists come straight from the delegate.
 */
package tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    final SSLSocketFactory delegate;
    private static final String[] protocols = {"TLSv1.2"};

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    private Socket enableProtocols(Socket s) {
        // A socket that is not an SSLSocket is returned unchanged. Otherwise its enabled protocols
        // are replaced by the list, so other versions the delegate would offer are turned off.
        if (s instanceof SSLSocket) {
            ((SSLSocket) s).setEnabledProtocols(protocols);
        }
        return s;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port,
                               boolean autoClose) throws IOException {
        // This overload layers TLS over an existing socket, and autoClose decides whether closing
        // the TLS socket also closes s.
        return enableProtocols(delegate.createSocket(s, host, port,
                autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
                               int localPort) throws IOException {
        return enableProtocols(delegate.createSocket(host, port, localHost,
                localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        return enableProtocols(delegate.createSocket(address, port,
                localAddress, localPort));
    }
}

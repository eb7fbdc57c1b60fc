/*
 * STAND-IN for the browser with the Java plug-in and the web page around the applet, which can't
 * be had here. It does the host's part only: a window at the applet's own size that calls init()
 * and start(), and ends the program when it closes. With two names it also plays the page: the
 * applet parameters player1 and player2, the page's alert() calls printed to standard output, and
 * player 2's moves read from standard input as lines "x1 y1 x2 y2" and handed to doWebMove.
 *
 * Run on the built classes: java -cp target/classes stubs/Navegador.java [player1 player2]
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Scanner;

import javax.swing.JFrame;

import pelnonor.Tabuleiro;

@SuppressWarnings("removal")
public class Navegador {

    public static void main(String[] args) {
        Tabuleiro tabuleiro = new Tabuleiro();
        boolean pagina = args.length == 2;
        if (pagina) {
            // the browser accepts javascript: URLs; showDocument below runs their alert()
            URL.setURLStreamHandlerFactory(protocolo -> !"javascript".equals(protocolo) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    throw new UnsupportedOperationException(url.toString());
                }
            });
            AppletContext contexto = proxy(AppletContext.class, (metodo, a) -> {
                if (metodo.equals("showDocument")) {
                    String js = a[0].toString();
                    System.out.println(js.substring(js.indexOf("alert('") + 7, js.lastIndexOf("')")));
                }
                return null;
            });
            tabuleiro.setStub(proxy(AppletStub.class, (metodo, a) -> switch (metodo) {
                case "getParameter" -> "player1".equals(a[0]) ? args[0] : "player2".equals(a[0]) ? args[1] : null;
                case "getAppletContext" -> contexto;
                default -> null;
            }));
        }

        JFrame janela = new JFrame("Tabuleiro " + Tabuleiro.VERSION);
        janela.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        janela.setResizable(false);
        tabuleiro.setPreferredSize(tabuleiro.getSize());
        janela.add(tabuleiro);
        janela.pack();
        tabuleiro.init();
        tabuleiro.start();
        janela.setVisible(true);

        if (pagina) {
            Scanner entrada = new Scanner(System.in);
            while (entrada.hasNextInt()) {
                tabuleiro.doWebMove(entrada.nextInt(), entrada.nextInt(), entrada.nextInt(), entrada.nextInt());
            }
        }
    }

    interface Metodo {
        Object chamar(String nome, Object[] argumentos);
    }

    static <T> T proxy(Class<T> tipo, Metodo metodo) {
        return tipo.cast(Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[]{tipo},
                (p, m, a) -> metodo.chamar(m.getName(), a)));
    }
}

/*
 * Runs a two-player game on a 9 by 9 board as a Swing applet. The board is built into a static map
 * of squares keyed by hash. Mouse clicks become selections, board moves or drops from a graveyard,
 * and a separate thread redraws everything about 30 times a second. A board move only starts an
 * animation with movendoPeca set; the render loop sees when the moving piece stops and only then
 * passes the turn. In server mode the second player's moves arrive through doWebMove instead of
 * clicks, and feedback goes back as JavaScript alerts.
 */
package pelnonor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JApplet;
import javax.swing.JOptionPane;

import pelnonor.exceptions.MovimentoInvalidoException;
import pelnonor.renders.Render;
import pelnonor.renders.TabuleiroRender;

/**
 * Serves as both the applet and the Runnable for its render thread, so game fields are shared
 * between that thread and the mouse handlers; only startGame is synchronized.
 */
public class Tabuleiro extends JApplet implements Runnable {


    public static final String VERSION = "0.1.2";
    public final String[] LETRAS = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "K"};
    /**
     * Game modes; in the shown code only NET_SERVER changes behaviour, blocking clicks on
     * jogador2's turn and allowing doWebMove.
     */
    public static final int SINGLE_PLAYER = 1;
    public static final int LOCAL = 2;
    public static final int NET_DIRECT = 3;
    public static final int NET_SERVER = 4;
    /**
     * Board size used by setup, click mapping and the doWebMove bounds; the setup puts pawns on
     * rows 3 and LINHAS - 2 = 7.
     */
    public static final int COLUNAS = 9;
    public static final int LINHAS = 9;
    private Render render;
    /**
     * Pixel margin before the first square; click mapping subtracts it before dividing by
     * Casa.SIZE.
     */
    public final int offsetX = 25;
    public final int offsetY = 25;
    /**
     * Target frame rate; run sleeps toward 1000 / 30 = 33 ms per frame with integer division.
     */
    public final int FPS = 30;
    public static String THEME = "default";
    public static String FILE_TYPE = ".png";
    private boolean gameOver = false;
    private boolean isPaused = false;
    /**
     * True from the start of a board move until the render loop sees the piece stop; while it is
     * set, clicks are ignored.
     */
    private boolean movendoPeca = false;
    /**
     * Starts as LOCAL; prepareGame switches it to NET_SERVER when both player parameters can be
     * read.
     */
    private int modo = LOCAL;
    private Image wallPaper;
    /**
     * Off-screen image that each frame is drawn into before one drawImage copies it to the screen.
     */
    private Image buffer;
    private Graphics gBuffer;
    private Thread game;
    private Casa casaSelecionada;
    private Peca pecaSelecionada;
    /**
     * cemiterio1 is jogador1's graveyard and is checked on clicks when the current player's number
     * is 0; cemiterio2 belongs to jogador2, number 1.
     */
    private Graveyard cemiterio1;
    private Graveyard cemiterio2;
    private String mensagem = "";
    /**
     * Static, so every Tabuleiro shares one board; keys come from Casa.hashCode but lookups use
     * Casa.calcularHash(linha, coluna), so the two must give the same value.
     */
    private static Map<Integer, Casa> casas = new HashMap<Integer, Casa>();
    private Jogador jogador1 = new Jogador(0, "");
    private Jogador jogador2 = new Jogador(1, "");
    /**
     * Player whose turn it is, compared by reference with jogador1 and jogador2 throughout.
     */
    private Jogador jogador = jogador1;

    public Tabuleiro() {
        setSize(500, 540);
        setBackground(Color.WHITE);

        // A missing resource leaves wallPaper null; the image is scaled to the 500 by 540 size set
        // just above.
        try (InputStream imgIn = this.getClass().getResourceAsStream("/pelnonor/resources/" + THEME + "/wallpaper.jpg")) {
            if (imgIn != null) {
                this.wallPaper = ImageIO.read(imgIn).getScaledInstance(this.getWidth(), this.getHeight(), Image.SCALE_DEFAULT);
            }
        } catch (IOException ex) {
            Logger.getLogger(Tabuleiro.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Clicks and mouse motion go straight to selecionarCasa and mouseSobre in component
        // coordinates.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                selecionarCasa(e.getX(), e.getY());
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent evt) {
                super.mouseMoved(evt);
                mouseSobre(evt.getX(), evt.getY());
            }
        });



        this.render = new TabuleiroRender(this);
    }

    private void prepareGame() {

        // init and addNotify both call this; the null check keeps a single render thread.
        if (game == null) {
            game = new Thread(this);
            game.start();
        }


        // NET_SERVER mode is set only if no NullPointerException is thrown while reading the
        // parameters; a name set before such an exception stays set.
        try {
            jogador1.setName(this.getParameter("player1"));
            jogador2.setName(this.getParameter("player2"));
            modo = NET_SERVER;
        } catch (NullPointerException e) {
        }

    }

    /**
     * Rebuilds all 81 squares and both graveyards, empty. Squares already in the map are replaced
     * because their keys are the same. Rows 1 to 3 belong to jogador2 and rows 7 to 9 to jogador1.
     * start() and the render thread both call it, so the calls must not interleave.
     */
    protected synchronized void startGame() {
        // Each player's piece list is emptied so the new setup starts from zero; terminarMovimento
        // later reports these list sizes.
        jogador1.getPecas().clear();
        jogador2.getPecas().clear();
        // New graveyards drop any pieces captured in the previous game.
        cemiterio1 = new Graveyard(jogador1, this.getWidth(), this.getHeight());
        cemiterio2 = new Graveyard(jogador2, this.getWidth(), this.getHeight());


        for (int l = 1; l <= LINHAS; l++) {
            for (int c = 1; c <= COLUNAS; c++) {
                Casa casa = new Casa(l, c, this);
                casas.put(casa.hashCode(), casa);
                // Rows 3 and 7 take the pawn branch below; rows 1 and 9 get the back rank, rows 2
                // and 8 a rook and a bishop, and rows 4 to 6 get no setPeca call.
                if (l != 3 && l != (LINHAS - 2)) {
                    if (l == 1 || l == LINHAS) {  // LINHA 1 COM PECAS TOP, NA MESMA 9 MAS INVERTIDO

                        Jogador jog = (l == 1) ? jogador2 : jogador1; //Esse ternario faz com o jogador 2 estaja primeiro

                        Peca peca = null;
                        // The back rank mirrors around column 5: columns 1 and 9 lancer, 2 and 8
                        // knight, 3 and 7 silver, 4 and 6 gold, 5 king.
                        switch (c) {
                            case 1:
                            case COLUNAS:
                                peca = new Peca(Peca.LANCER, jog);
                                break;
                            case 2:
                            case (COLUNAS - 1):
                                peca = new Peca(Peca.KNIGHT, jog);
                                break;
                            case 3:
                            case (COLUNAS - 2):
                                peca = new Peca(Peca.SILVER, jog);
                                break;
                            case 4:
                            case (COLUNAS - 3):
                                peca = new Peca(Peca.GOLD, jog);
                                break;
                            case 5:
                            // With nine columns, only column 5 reaches this branch.
                            default:
                                peca = new Peca(Peca.KING, jog);
                                break;
                        }
                        casa.setPeca(peca);

                    } else if (l == 2) {
                        Peca peca = null;
                        // Column 2 gets the rook and column 8 the bishop; every other column
                        // leaves peca null, so setPeca(null) is called for it.
                        switch (c) {
                            case 2:
                                peca = new Peca(Peca.ROOK, jogador2);
                                break;
                            case (COLUNAS - 1):
                                peca = new Peca(Peca.BISHOP, jogador2);
                                break;

                        }
                        casa.setPeca(peca);
                    } else if (l == (LINHAS - 1)) {
                        Peca peca = null;
                        switch (c) {
                            // Same columns as row 2 but for jogador1, so the rook also sits in
                            // column 2 rather than being mirrored.
                            case 2:
                                peca = new Peca(Peca.ROOK, jogador1);
                                break;

                            case (COLUNAS - 1):
                                peca = new Peca(Peca.BISHOP, jogador1);
                                break;

                        }
                        casa.setPeca(peca);
                    }
                } else {
                    // Row 3 pawns belong to jogador2 and row 7 pawns to jogador1.
                    Peca peca = new Peca(Peca.PAWN, l == 3 ? jogador2 : jogador1);
                    casa.setPeca(peca);
                }
            }
        }
    }

    /**
     * gameOver is set before the dialog so the render loop will offer a restart; the board is
     * rebuilt here and again if the player answers yes.
     */
    protected void endGame() {
        gameOver = true;
        // Names as winner the player whose turn it is at the moment of the call, using Jogador's
        // string form.
        JOptionPane.showMessageDialog(null, "Parabéns, " + jogador + " foi o vencedor");
        startGame();
    }

    private void initComponents() {
        addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                formMouseClicked(evt);
            }
        });
        addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                formMouseMoved(evt);
            }
        });

        getContentPane().setLayout(null);



    }

    private void formMouseClicked(java.awt.event.MouseEvent evt) {
    }

    private void formMouseMoved(java.awt.event.MouseEvent evt) {
    }

    /**
     * Empty, so AWT repaints draw nothing; all drawing comes from the render thread through the
     * back buffer.
     */
    @Override
    public void paint(Graphics g) {
    }

    public Casa getCasaSelecionada() {
        return casaSelecionada;
    }

    public Peca getPecaSelecionada() {
        return pecaSelecionada;
    }

    public Jogador getJogadorDaVez() {
        return jogador;
    }

    public Image getWallPaper() {
        return wallPaper;
    }

    public String getMensagem() {
        return mensagem;
    }

    private void selecionarCasa(int x, int y) {
        // Clicks are ignored while paused or while a move is animating; in server mode jogador2
        // can move only through doWebMove.
        if (!isPaused && !movendoPeca) {

            if (modo == NET_SERVER && jogador == jogador2) {
                mensagem = "Aguardando Movimendo do Jogador " + jogador2.getName();
                return;
            }

            int linha = -1;
            int coluna = -1;

            //Se tem alguma casa selecionada precisamos desmarcar primeiro
            if (casaSelecionada != null) {
                casaSelecionada.setSelected(false);
                casaSelecionada = null;
            }

            //Se clicou no graveyard
            if (jogador.getNumero() == 0 && cemiterio1.handleClick(x, y)) {
                pecaSelecionada = cemiterio1.getPecaSelecionada();

            } else if (jogador.getNumero() == 1 && cemiterio2.handleClick(x, y)) {
                pecaSelecionada = cemiterio2.getPecaSelecionada();
            } else if (x >= this.offsetX && x < (COLUNAS * Casa.SIZE) + this.offsetX && y >= this.offsetY && y < (LINHAS * Casa.SIZE) + this.offsetY) {
                // For example, if Casa.SIZE were 50, x = 130 gives (130 - 25) / 50 + 1 = 3, the
                // third column.
                coluna = ((x - this.offsetX) / Casa.SIZE) + 1;  //CALCULANDO AS COLUNAS
                linha = ((y - this.offsetY) / Casa.SIZE) + 1;  //CALCULANDO A LINHA
                Casa casaClicada = casas.get(Casa.calcularHash(linha, coluna));
                // With nothing selected, only a square holding the current player's piece can be
                // chosen; any other click just clears the earlier highlight.
                if (pecaSelecionada == null) {
                    if (casaClicada.getPeca() != null && casaClicada.getPeca().getJogador() == jogador) {
                        selecionaPeca(casaClicada);
                    }
                } else {
                    if (casaClicada.getPeca() != null && casaClicada.getPeca().getJogador() == jogador) {
                        //Trocando a peça selecionada por outra do mesmo jogador
                        selecionaPeca(casaClicada);
                    } else {
                        // Any other square, empty or holding an opponent's piece, is the target of
                        // a move or a drop.
                        moverPecaSelecionada(casaClicada);
                    }


                }

            }
        }
    }

    private void selecionaPeca(Casa c) {
        // Replaces pecaSelecionada, so a graveyard piece chosen earlier is discarded.
        casaSelecionada = c;
        casaSelecionada.setSelected(true);
        pecaSelecionada = casaSelecionada.getPeca();
    }

    private void moverPecaSelecionada(Casa c) {
        // A board move only starts the animation, and the turn changes later in terminarMovimento;
        // a drop that returns true swaps the player at once because movendoPeca is never set for
        // it.
        if (pecaSelecionada.getJogador() == jogador) {
            try {
                if (pecaSelecionada.isEmJogo()) {
                    pecaSelecionada.mover(c);
                    movendoPeca = true;
                } else {  //Se peça fora do jogo, não esta no tabuleiro, é um DROP
                    if (pecaSelecionada.drop(c)) {
                        jogador = jogador == jogador1 ? jogador2 : jogador1;

                    }
                }
            } catch (MovimentoInvalidoException ex) {
                // A rejected move leaves pecaSelecionada set, so the player can click another
                // target.
                mensagem = "ERRO: " + ex.getMessage();
            }
        } else {
            mensagem = "É a vez do Jogador " + jogador + ", essa peça é do Jogador " + pecaSelecionada.getJogador();
        }

    }

    /**
     * Runs once per move from renderizarJogo after the animation ends; it clears the selection,
     * hides both graveyards, passes the turn and shows both piece counts.
     */
    private void terminarMovimento() {
        movendoPeca = false;
        pecaSelecionada = null;

        cemiterio1.setExibir(false);
        cemiterio2.setExibir(false);

        //Trocando os jogadores
        jogador = ((jogador == jogador1) ? jogador2 : jogador1);
        if (casaSelecionada != null) {
            casaSelecionada.setSelected(false);
            casaSelecionada = null;
        }
        mensagem = "JOG1: " + jogador1.getPecas().size() + " JOG2:" + jogador2.getPecas().size();
    }

    public void renderizarJogo(Graphics g) {


        // The background is drawn first, so the squares and graveyards appear over it; HashMap
        // gives no fixed order among the squares.
        render.render(g);
        for (Casa casa : casas.values()) {
            casa.desenhar(g);
        }


        cemiterio1.desenhar(g);
        cemiterio2.desenhar(g);

        // Polling here ties the end of a move, and so the turn change, to the frame loop.
        if (movendoPeca && !pecaSelecionada.isMoving()) {
            terminarMovimento();
        }
    }

    @Override
    public void run() {
        // Each frame handles a finished game, makes the back buffer once, renders into it, copies
        // it to the screen and then sleeps for the rest of the frame.
        startGame();
        while (true) {

            if (gameOver) {
                int opt = JOptionPane.showConfirmDialog(null, "Deseja Recomeçar o Jogo ?");
                // Any other answer exits the program.
                if (opt == JOptionPane.YES_OPTION) {
                    gameOver = false;
                    startGame();
                } else {
                    System.exit(1);
                }
            }
            // The buffer is made on the first frame at the current size and reused afterwards;
            // resizing does not recreate it.
            if (this.buffer == null) {
                this.buffer = createImage(getWidth(), getHeight());
                this.gBuffer = buffer.getGraphics();
                this.gBuffer.setFont(new Font("Sans", Font.BOLD, 11));

            }


            try {
                long timeBefore = System.nanoTime();

                this.renderizarJogo(this.gBuffer);


                //Grafico original do applet
                Graphics g = this.getGraphics();
                // getGraphics can return null when the component is not displayable, and then that
                // frame is just not shown; the context is disposed every frame.
                if (g != null) {
                    g.drawImage(buffer, 0, 0, null);
                    g.dispose();
                }

                long timeAfter = System.nanoTime();
                // Converts nanoseconds to milliseconds.
                long timeDiff = (timeAfter - timeBefore) / 1000000;

                // For example, a 10 ms frame sleeps 33 - 10 = 23 ms; a frame of 33 ms or more
                // sleeps a full 33 ms rather than zero or a negative time, which Thread.sleep
                // would reject.
                long timeSleep = 1000 / FPS - timeDiff;
                if (timeSleep <= 0) {
                    timeSleep = 1000 / FPS;
                }
                Thread.sleep(timeSleep);
            } catch (InterruptedException ex) {
                Logger.getLogger(Tabuleiro.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    private void webCall(String txt) {


        try {
            // Asks the applet context to open a javascript: URL, which runs txt in the hosting
            // page; a malformed URL is logged and shown in a dialog.
            getAppletContext().showDocument(new URL("javascript:" + txt));
        } catch (MalformedURLException ex) {
            Logger.getLogger(Tabuleiro.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, "ERRO:" + ex);
        }
    }

    private void webMessage(String msg) {
        webCall("alert('" + msg + "');");
    }

    /**
     * Takes jogador2's moves in server mode as row then column for the origin (x1, y1) and the
     * destination (x2, y2), each from 1 to 9; in any other mode the program exits.
     */
    public void doWebMove(int x1, int y1, int x2, int y2) {

        if (modo != NET_SERVER) {
            JOptionPane.showMessageDialog(null, "Como você fez isso ?");
            System.exit(1);
        } else {

            if (jogador != jogador2) {
                webMessage("Vez do Jogador 1");

            } else {
                // x is checked against LINHAS and y against COLUNAS, matching calcularHash(linha,
                // coluna) below; both are 9.
                if (x1 < 1 || y1 < 1 || x1 >LINHAS || y1 >COLUNAS) {

                    webMessage("Casa de Origem Inválida: (" + x1 + "," + y1 + ")");
                    return;

                }
                if (x2 < 1 || y2 < 1 || x2 > LINHAS || y2 >COLUNAS) {

                    webMessage("Casa de Destino Inválida: (" + x2 + "," + y2 + ")");
                    return;

                }

                Casa origem = casas.get(Casa.calcularHash(x1, y1));
                Casa destino = casas.get(Casa.calcularHash(x2, y2));
                if (origem.getPeca() == null) {
                    webMessage("Casa de Origem Vazia: (" + x1 + "," + y1 + ")");
                    return;
                }
                try {
                    // Same path as a click move: setting pecaSelecionada and movendoPeca lets
                    // renderizarJogo finish the move and pass the turn back.
                    origem.getPeca().mover(destino);
                    pecaSelecionada = origem.getPeca();
                    movendoPeca = true;
                } catch (MovimentoInvalidoException ex) {
                    webMessage("Problema ao Mover a Peça:" + origem.getPeca() + "\n<br/> ->" + ex.getMessage());
                }
            }
        }
    }

    /**
     * Lets other classes in the package find a square by its calcularHash key; a key not on the
     * board gives null.
     */
    protected static Casa getCasa(int hash) {

        return casas.get(hash);

    }

    @Override
    public void init() {

        this.prepareGame();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void start() {
        super.start();

        // Rebuilds the board on every applet start, so restarting the applet resets the game.
        this.startGame();

    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void addNotify() {
        super.addNotify();

        // Called when the applet gets its native peer; repeated calls from here and init still
        // start only one thread.
        this.prepareGame();
    }

    public Jogador getJogador1() {
        return jogador1;
    }

    /**
     * Replacing a player does not update jogador, the graveyards or existing pieces, which still
     * refer to the old object.
     */
    public void setJogador1(Jogador jogador1) {
        this.jogador1 = jogador1;
    }

    public Jogador getJogador2() {
        return jogador2;
    }

    public void setJogador2(Jogador jogador2) {
        this.jogador2 = jogador2;
    }

    public int getModo() {
        return modo;
    }

    public void setModo(int modo) {
        this.modo = modo;
    }

    /**
     * Changes the turn directly, without clearing the selection or the message.
     */
    public void setJogadorDaVez(Jogador jogador) {
        this.jogador = jogador;



    }

    //MOUSE EVENTS
    protected void mouseSobre(int x, int y) {

        // Hover goes to cemiterio2 only when cemiterio1 reports that the pointer is not over it.
        if (!cemiterio1.mouseSobre(x, y)) {
            cemiterio2.mouseSobre(x, y);
        }
    }
}

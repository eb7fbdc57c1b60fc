/*
 * Tests the board through the same paths a user takes. Clicks and mouse moves are dispatched to
 * the component's listeners, and after each move renderizarJogo is drawn repeatedly onto a 500x540
 * image so animations finish and pixels can be sampled. Rule checks place pieces directly on
 * squares and call mover, catching MovimentoInvalidoException for its message. Squares come from
 * the static Tabuleiro.getCasa, so each test sees the board built by its own startGame call.
 */
package pelnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import pelnonor.exceptions.MovimentoInvalidoException;

/**
 * Plays the board as the applet does: clicks and mouse moves go through its own listeners, and
 * renderizarJogo is drawn on an image until the moves' animations end.
 */
public class TabuleiroTest {

    // colours of the placeholder images
    private static final int JOGADOR1 = 0xF2D28C;
    private static final int JOGADOR2 = 0x6FA8DC;
    /**
     * This colour appears at a player 1 piece's square once the piece is promoted.
     */
    private static final int JOGADOR1_PROMOVIDO = 0xE8743B;

    private Tabuleiro t;
    private Jogador j1;
    private Jogador j2;
    /**
     * Frames are drawn here. Its size must cover every pixel the tests sample, up to x=495 and
     * y=380.
     */
    private final BufferedImage tela = new BufferedImage(500, 540, BufferedImage.TYPE_INT_RGB);

    @Before
    public void novoJogo() {
        t = new Tabuleiro();
        t.startGame();
        j1 = t.getJogador1();
        j2 = t.getJogador2();
    }

    private void mouse(int tipo, int x, int y) {
        // Only clicks carry a click count of 1; mouse moves carry 0.
        t.dispatchEvent(new MouseEvent(t, tipo, 0, 0, x, y, tipo == MouseEvent.MOUSE_CLICKED ? 1 : 0, false));
    }

    private void clicarCasa(int linha, int coluna) {
        mouse(MouseEvent.MOUSE_CLICKED, 50 * coluna, 50 * linha);
    }

    /**
     * Each call draws one frame. Moves and panel slides animate over several frames, so callers
     * draw 30 to 100 frames before reading the board.
     */
    private void desenhar(int quadros) {
        Graphics g = tela.getGraphics();
        g.setFont(new Font("Sans", Font.BOLD, 11));
        for (int i = 0; i < quadros; i++) {
            t.renderizarJogo(g);
        }
    }

    private void jogar(int l1, int c1, int l2, int c2) {
        clicarCasa(l1, c1);
        clicarCasa(l2, c2);
        // The 100 frames let the move's animation end, so the turn change and any capture are
        // complete before assertions.
        desenhar(100);
    }

    private Casa casa(int linha, int coluna) {
        return Tabuleiro.getCasa(Casa.calcularHash(linha, coluna));
    }

    /** Colour drawn at the middle of a square in the last frame. */
    private int cor(int linha, int coluna) {
        // Masks off the alpha byte so the value can be compared with the 24-bit colour constants.
        return tela.getRGB(50 * coluna, 50 * linha) & 0xFFFFFF;
    }

    /** Player 1's tab, the lower one. */
    private void clicarAbaDoJogador1() {
        // The lower tab sits at x=490 while the panel is closed; once open it sits at x=364.
        mouse(MouseEvent.MOUSE_CLICKED, 490, 349);
        // Forty frames let the panel finish sliding.
        desenhar(40);
    }

    /** With player 1's panel open: hovers the column of a piece type (GOLD to PAWN) and clicks it. */
    private void escolherNoCemiterio(int tipo) {
        // Columns are 16 pixels wide from x=374, and the +8 aims at a column's middle; for the
        // first type, tipo−1 is 0, giving x=382.
        int x = 374 + 16 * (tipo - 1) + 8;
        // Hovering shows the piece in the panel, and the click then takes it.
        mouse(MouseEvent.MOUSE_MOVED, x, 335);
        mouse(MouseEvent.MOUSE_CLICKED, x, 335);
        desenhar(40);
    }

    /** Player 1's bishop takes the pawn at G3 and is promoted. */
    private Peca bispoTomaPeao() {
        // Moving the pawn at (7,7) clears the bishop's diagonal (8,8) to (3,3), and player 2 plays
        // a waiting pawn move in between.
        jogar(7, 7, 6, 7);
        jogar(3, 1, 4, 1);
        Peca bispo = casa(8, 8).getPeca();
        jogar(8, 8, 3, 3);
        return bispo;
    }

    private Peca colocar(int tipo, Jogador jogador, int linha, int coluna) {
        // Replaces whatever was on the square, without passing the turn or animating.
        Peca peca = new Peca(tipo, jogador);
        casa(linha, coluna).setPeca(peca);
        return peca;
    }

    /** The rule's message for a move, or null when it is accepted. */
    private String erro(Peca peca, int linha, int coluna) {
        try {
            peca.mover(casa(linha, coluna));
            // Clears the moving flag that an accepted mover leaves set, so the same piece can be
            // tested again at once; a refused move throws before this line.
            peca.setMoving(false);
            return null;
        } catch (MovimentoInvalidoException ex) {
            return ex.getMessage();
        }
    }

    /** A player 1 piece, moved from (linha, coluna) to row 3 (G), column 5, emptied first. */
    private Peca promovida(int tipo, int linha, int coluna) throws MovimentoInvalidoException {
        casa(3, 5).setPeca(null);
        Peca peca = colocar(tipo, j1, linha, coluna);
        // Calls mover directly. The 30 frames finish the animation, after which the piece reports
        // itself promoted.
        peca.mover(casa(3, 5));
        desenhar(30);
        assertTrue(peca.isPromoted());
        return peca;
    }

    @Test
    public void inicioMostraAs40PecasEAVezDoJogador1() {
        // Nothing has moved yet, so a single frame shows every piece. The loops count square
        // centres showing each player's colour, 20 of the 81 for each side.
        desenhar(1);
        int[] pecas = new int[2];
        for (int l = 1; l <= 9; l++) {
            for (int c = 1; c <= 9; c++) {
                int cor = cor(l, c);
                pecas[0] += cor == JOGADOR1 ? 1 : 0;
                pecas[1] += cor == JOGADOR2 ? 1 : 0;
            }
        }
        assertEquals(20, pecas[0]);
        assertEquals(20, pecas[1]);
        assertEquals(Peca.KING, casa(9, 5).getPeca().getTipo());
        assertEquals(Peca.KING, casa(1, 5).getPeca().getTipo());
        // Players have no name here, so toString gives the number plus 1.
        assertEquals("1", t.getJogadorDaVez().toString());
    }

    @Test
    public void selecionarPeca() {
        // (3,3) is a player 2 pawn and (5,5) is empty, so neither click selects anything on player
        // 1's turn.
        clicarCasa(3, 3);
        clicarCasa(5, 5);
        assertNull(t.getCasaSelecionada());
        assertNull(t.getPecaSelecionada());

        clicarCasa(7, 3);
        // The square's name is a letter from 10 minus the row, then the column: (7,3) gives
        // 10−7=3, C, then 3.
        assertEquals("C3", t.getCasaSelecionada().toString());
        assertTrue(t.getCasaSelecionada().isSelected());
        // A piece prints its type, an arrow and its owner's name, which is empty here.
        assertEquals("PEÃO -> ", t.getPecaSelecionada().toString());

        // Clicking another own piece moves the selection and clears the old square's flag.
        clicarCasa(8, 2);
        assertEquals("B2", t.getCasaSelecionada().toString());
        assertFalse(casa(7, 3).isSelected());
        assertEquals("TORRE -> ", t.getPecaSelecionada().toString());
    }

    @Test
    public void moverPecaPassaAVez() {
        Peca peao = casa(7, 3).getPeca();
        jogar(7, 3, 6, 3);
        assertSame(peao, casa(6, 3).getPeca());
        assertNull(casa(7, 3).getPeca());
        assertEquals("2", t.getJogadorDaVez().toString());
        // The message gives each player's piece count.
        assertEquals("JOG1: 20 JOG2:20", t.getMensagem());
    }

    @Test
    public void movimentoRecusadoNaoMoveNemPassaAVez() {
        Peca peao = casa(7, 3).getPeca();
        // Two squares forward is refused. The pawn stays put and the message is ERRO: followed by
        // the rule's text.
        jogar(7, 3, 5, 3);
        assertEquals("ERRO: O Peão move apenas uma casa por vez", t.getMensagem());
        assertSame(peao, casa(7, 3).getPeca());

        // The rook at (8,2) heading for (5,2) is blocked by its own pawn at (7,2), which is C2 by
        // the naming rule.
        jogar(8, 2, 5, 2);
        assertEquals("ERRO: Há uma Peça na casa C2 impedindo o seu movimento", t.getMensagem());
        assertEquals(Peca.ROOK, casa(8, 2).getPeca().getTipo());
        assertSame(j1, t.getJogadorDaVez());
    }

    @Test
    public void capturaVaiParaOCemiterioDespromovida() {
        Peca peao = casa(3, 3).getPeca();
        Peca bispo = bispoTomaPeao();
        // The captured pawn changes owner, so player 1 holds 21 pieces and player 2 holds 19.
        assertEquals("JOG1: 21 JOG2:19", t.getMensagem());
        assertSame(j1, peao.getJogador());
        assertFalse(peao.isEmJogo());
        assertSame(j1.getCemiterio(), peao.getCemiterio());

        // Player 2's knight jumps from (1,2) to (3,3) and takes the bishop back. The bishop goes
        // to j2's graveyard unpromoted, and the counts return to 20 each.
        jogar(1, 2, 3, 3);
        assertEquals("JOG1: 20 JOG2:20", t.getMensagem());
        assertEquals(Peca.KNIGHT, casa(3, 3).getPeca().getTipo());
        assertSame(j2, bispo.getJogador());
        assertFalse(bispo.isPromoted());
        assertSame(j2.getCemiterio(), bispo.getCemiterio());
    }

    @Test
    public void promocaoMudaImagemEMovimento() {
        Peca bispo = bispoTomaPeao();
        assertTrue(bispo.isPromoted());
        assertEquals(JOGADOR1_PROMOVIDO, cor(3, 3));

        // After a waiting move by player 2, the bishop steps straight forward to (2,3), a move
        // only its promoted form accepts.
        jogar(4, 1, 5, 1);
        jogar(3, 3, 2, 3);
        assertSame(bispo, casa(2, 3).getPeca());
    }

    @Test
    public void painelDoCemiterioAbreMostraEFecha() {
        desenhar(1);
        // This pixel lies where the panel appears. A click on player 2's tab at y=133 during
        // player 1's turn leaves it unchanged.
        int fundo = tela.getRGB(470, 120);
        mouse(MouseEvent.MOUSE_CLICKED, 490, 133);  // player 2's tab: not this player's turn
        desenhar(40);
        assertEquals(fundo, tela.getRGB(470, 120));

        clicarAbaDoJogador1();
        assertEquals(0x808080, tela.getRGB(380, 345) & 0xFFFFFF);  // first column: GOLD
        // Before any hover this point is blue; hovering the first column draws that piece's image
        // there.
        assertEquals(0x0000FF, tela.getRGB(420, 380) & 0xFFFFFF);
        mouse(MouseEvent.MOUSE_MOVED, 380, 335);
        desenhar(1);
        assertEquals(JOGADOR1, tela.getRGB(420, 380) & 0xFFFFFF);  // the hovered piece's image

        mouse(MouseEvent.MOUSE_CLICKED, 364, 349);  // the tab, slid left
        desenhar(40);
        // Once the panel slides shut, the board under it is drawn again.
        assertEquals(JOGADOR1, tela.getRGB(380, 345) & 0xFFFFFF);
    }

    @Test
    public void soltarPecaCapturada() throws MovimentoInvalidoException {
        // Puts a pawn and a rook into player 1's graveyard while player 2 plays waiting moves.
        bispoTomaPeao();
        jogar(4, 1, 5, 1);
        Peca torre = casa(2, 2).getPeca();
        jogar(3, 3, 2, 2);
        jogar(5, 1, 6, 1);

        clicarAbaDoJogador1();
        escolherNoCemiterio(Peca.PAWN);
        assertEquals("PEÃO (CEMIT.) -> ", t.getPecaSelecionada().toString());
        // Refused because player 1 still has its unpromoted pawn at (7,5) in column 5.
        clicarCasa(5, 5);
        assertEquals("ERRO: Não podem haver dois peões na mesma coluna.", t.getMensagem());

        clicarAbaDoJogador1();
        escolherNoCemiterio(Peca.ROOK);
        assertEquals("TORRE (CEMIT.) -> ", t.getPecaSelecionada().toString());
        // The drop onto an occupied square is refused and the turn stays. The rook remains
        // selected, so the next click drops it.
        clicarCasa(6, 1);
        assertEquals("ERRO: Há uma peça nessa casa:PEÃO -> ", t.getMensagem());
        assertSame(j1, t.getJogadorDaVez());

        clicarCasa(5, 5);
        assertSame(torre, casa(5, 5).getPeca());
        assertTrue(torre.isEmJogo());
        // A drop counts as a move and passes the turn.
        assertSame(j2, t.getJogadorDaVez());

        // a promoted pawn is no second pawn in its column
        t.setJogadorDaVez(j1);
        casa(7, 5).setPeca(null);
        promovida(Peca.PAWN, 4, 5);
        clicarAbaDoJogador1();
        escolherNoCemiterio(Peca.PAWN);
        clicarCasa(6, 5);
        assertEquals(Peca.PAWN, casa(6, 5).getPeca().getTipo());
    }

    @Test
    public void capturarOReiTerminaERecomecaComCemiteriosVazios() throws InterruptedException {
        // the user reads the dialog and presses its button, until it is gone
        AtomicReference<String> aviso = new AtomicReference<>();
        // The game's end shows a dialog while the test thread is busy moving. This thread polls
        // for up to 20 seconds, records the message, clicks the dialog's first button, and returns
        // once a dialog was seen and none is showing.
        Thread usuario = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                boolean aberto = false;
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        // In a JOptionPane dialog, the option pane is the content pane's first
                        // component.
                        JOptionPane painel = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                        aviso.set(String.valueOf(painel.getMessage()));
                        // The click is queued on the event dispatch thread, where Swing components
                        // are meant to be handled.
                        SwingUtilities.invokeLater(() -> botao(painel).doClick());
                        aberto = true;
                    }
                }
                if (!aberto && aviso.get() != null) {
                    return;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        usuario.start();

        bispoTomaPeao();
        jogar(4, 1, 5, 1);
        // The promoted bishop takes the king at (1,5) diagonally through the empty (2,4), which
        // ends the game.
        jogar(3, 3, 1, 5);
        // By the time the helper thread returns, the game has restarted.
        usuario.join();
        assertEquals("Parabéns, 1 foi o vencedor", aviso.get());

        // The new game puts the pieces back on their starting squares and gives player 1 20 pieces
        // again.
        assertEquals(Peca.KING, casa(1, 5).getPeca().getTipo());
        assertEquals(Peca.BISHOP, casa(8, 8).getPeca().getTipo());
        assertEquals(Peca.PAWN, casa(3, 3).getPeca().getTipo());
        assertEquals(20, j1.getPecas().size());
        // The turn is set explicitly so the tab click is accepted whoever starts the new game.
        t.setJogadorDaVez(j1);
        clicarAbaDoJogador1();
        escolherNoCemiterio(Peca.PAWN);
        // The graveyard is empty after the restart, so choosing a pawn there selects nothing.
        assertNull(t.getPecaSelecionada());
    }

    /**
     * Searches the component tree depth-first for the first button and returns null when there is
     * none.
     */
    private static AbstractButton botao(Container c) {
        for (Component filho : c.getComponents()) {
            AbstractButton b = filho instanceof AbstractButton ? (AbstractButton) filho
                    : filho instanceof Container ? botao((Container) filho) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void cliqueNoPainelForaDasColunasNaoSelecionaNada() {
        bispoTomaPeao();
        jogar(4, 1, 5, 1);
        clicarAbaDoJogador1();
        escolherNoCemiterio(Peca.PAWN);
        assertEquals(Peca.PAWN, t.getPecaSelecionada().getTipo());

        clicarAbaDoJogador1();
        // y=380 is below the column row at y=335, and x=495 further down is past the last column.
        // Both clicks clear the earlier selection.
        mouse(MouseEvent.MOUSE_MOVED, 400, 380);  // below the columns
        mouse(MouseEvent.MOUSE_CLICKED, 400, 380);
        assertNull(t.getPecaSelecionada());
        desenhar(40);

        clicarAbaDoJogador1();
        mouse(MouseEvent.MOUSE_MOVED, 495, 335);  // past the last column
        mouse(MouseEvent.MOUSE_CLICKED, 495, 335);
        assertNull(t.getPecaSelecionada());
    }

    @Test
    public void lancerSoAndaParaFrente() {
        Peca lancer = colocar(Peca.LANCER, j1, 5, 5);
        // For a player 1 lancer, backward, diagonal and sideways moves get the same message. Only
        // a move to a lower row passes.
        for (int[] destino : new int[][]{{6, 5}, {4, 4}, {5, 4}, {4, 6}}) {
            assertEquals("O Lancer move apenas para frente", erro(lancer, destino[0], destino[1]));
        }
        assertNull(erro(lancer, 4, 5));

        // A player 2 lancer moves the other way, toward higher rows.
        Peca lancer2 = colocar(Peca.LANCER, j2, 5, 1);
        assertEquals("O Lancer move apenas para frente", erro(lancer2, 4, 1));
        assertNull(erro(lancer2, 6, 1));
    }

    @Test
    public void regraDaPecaAntesDoCaminho() {
        // The piece's own rule message comes before any check of the path between the squares.
        assertEquals("A Torre move apenas na horizontal ou vertical", erro(colocar(Peca.ROOK, j1, 5, 5), 3, 4));
        assertEquals("O Bispo move apenas nas diagonais", erro(colocar(Peca.BISHOP, j1, 5, 5), 4, 7));
    }

    @Test
    public void reiEOuroNaoSaoPromovidos() throws Exception {
        // Row 3 promotes player 1's other pieces, but the king and gold stay unpromoted and keep
        // the plain colour. A player 2 pawn refills (3,5) before the next pass.
        for (int tipo : new int[]{Peca.KING, Peca.GOLD}) {
            Peca peca = colocar(tipo, j1, 4, 5);
            peca.mover(casa(3, 5));
            desenhar(30);
            assertSame(peca, casa(3, 5).getPeca());
            assertFalse(peca.isPromoted());
            assertEquals(JOGADOR1, cor(3, 5));
            casa(3, 5).setPeca(new Peca(Peca.PAWN, j2));
        }
    }

    @Test
    public void regrasDasPecas() {
        Peca peao = colocar(Peca.PAWN, j1, 5, 5);
        assertEquals("O Peão não move para os lados", erro(peao, 5, 6));
        assertEquals("O Peão só anda para a frente", erro(peao, 6, 5));
        assertEquals("O Peão só anda para a frente", erro(colocar(Peca.PAWN, j2, 5, 5), 4, 5));

        // Stepping from (5,5) to (6,6) is one diagonal step backward, which the king accepts.
        Peca rei = colocar(Peca.KING, j1, 5, 5);
        assertEquals("O Rei move apenas uma casa por vez", erro(rei, 3, 5));
        assertNull(erro(rei, 6, 6));

        Peca prata = colocar(Peca.SILVER, j1, 5, 5);
        assertEquals("O General de Prata só move uma casa por vez", erro(prata, 3, 5));
        assertEquals("O General de Prata não anda para os lados", erro(prata, 5, 6));
        assertEquals("O General de Prata não anda para trás", erro(prata, 6, 5));
        // Silver may move diagonally backward, though not straight back.
        assertNull(erro(prata, 6, 6));

        Peca ouro = colocar(Peca.GOLD, j1, 5, 5);
        assertEquals("O General de Ouro só move uma casa por vez", erro(ouro, 5, 3));
        assertEquals("O General de Ouro não anda em diagonal para trás.", erro(ouro, 6, 6));
        // Gold accepts a single sideways step but refuses a diagonal step back.
        assertNull(erro(ouro, 5, 6));

        Peca cavalo = colocar(Peca.KNIGHT, j1, 4, 5);
        assertEquals("O Cavalo só anda em L", erro(cavalo, 3, 6));
        assertEquals("O Cavalo não anda para trás.", erro(cavalo, 6, 6));
        // From (4,5), the knight's only accepted jump here is two rows forward and one column
        // over.
        assertNull(erro(cavalo, 2, 6));

        assertEquals("A Torre move apenas na horizontal ou vertical", erro(colocar(Peca.ROOK, j1, 5, 5), 4, 6));
        assertEquals("O Bispo move apenas nas diagonais", erro(colocar(Peca.BISHOP, j1, 5, 5), 5, 6));
    }

    @Test
    public void regrasDasPecasPromovidas() throws MovimentoInvalidoException {
        // The promoted rook gains one diagonal step: (3,5) to (2,4) passes, while (1,3) is two
        // away.
        Peca torre = promovida(Peca.ROOK, 4, 5);
        assertNull(erro(torre, 2, 4));
        assertEquals("No máximo 1 casa na diagonal.", erro(torre, 1, 3));

        // The promoted bishop, moved from (4,4) to (3,5), gains single straight steps: (2,5) and
        // (3,4) pass, while (1,5) and (3,7) are two away.
        Peca bispo = promovida(Peca.BISHOP, 4, 4);
        assertNull(erro(bispo, 2, 5));
        assertEquals("Apenas uma casa na Vertical", erro(bispo, 1, 5));
        assertNull(erro(bispo, 3, 4));
        assertEquals("Apenas uma casa na Horizontal", erro(bispo, 3, 7));

        // Silver, knight, lancer and pawn all take the gold general's moves once promoted:
        // diagonal forward to (3,6) passes, diagonal back to (4,4) fails.
        for (int[] tipo : new int[][]{{Peca.SILVER, 4, 5}, {Peca.KNIGHT, 5, 4}, {Peca.LANCER, 4, 5}, {Peca.PAWN, 4, 5}}) {
            Peca peca = promovida(tipo[0], tipo[1], tipo[2]);
            assertNull(erro(peca, 3, 6));
            assertEquals("O General de Ouro não anda em diagonal para trás.", erro(peca, 4, 4));
        }
    }
}

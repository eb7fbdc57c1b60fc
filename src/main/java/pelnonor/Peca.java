/*
 * Represents one game piece: its type, owner, square, promotion flag and an on-screen position
 * that is animated between squares. mover checks a move with checaMovimentoValido, applies any
 * promotion at once and starts the animation. The square itself changes only in desenhar, when the
 * drawn position reaches the target, and that is also where a piece standing there is captured
 * into the mover's graveyard. drop puts a captured piece back on an empty square after
 * checaDropValido. Images are loaded once by a static block into IMG, indexed by player number and
 * by type, with TAG.length added when promoted.
 */
package pelnonor;

import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import pelnonor.exceptions.MovimentoInvalidoException;

public class Peca
{

    /**
     * Type codes are also indices into TAG and into the columns of IMG.
     */
    public static final int KING = 0;
    public static final int GOLD = 1;
    public static final int SILVER = 2;
    public static final int ROOK = 3;
    public static final int BISHOP = 4;
    public static final int LANCER = 5;
    public static final int KNIGHT = 6;
    public static final int PAWN = 7;
    /**
     * Pixels the drawn piece advances on each axis per desenhar call while it moves.
     */
    public static final int MOVE_SLOW = 1;
    public static final int MOVE_NORMAL = 3;
    public static final int MOVE_FAST = 5;
    /**
     * Images are scaled to 45 px, leaving a gap inside a 50 px Casa.
     */
    public static final int IMG_SIZE = 45;
    private Graveyard cemiterio = null;

    /**
     * Builds /pelnonor/resources/THEME/name + FILE_TYPE. Any failure, including a missing resource,
     * returns null, so an IMG slot can be null.
     */
    public static Image getImage(String name)
    {
        String fileName = "/pelnonor/resources/" + Tabuleiro.THEME + "/" + name + Tabuleiro.FILE_TYPE;

        try {
            return ImageIO.read(Peca.class.getResourceAsStream(fileName)).getScaledInstance(IMG_SIZE, IMG_SIZE, Image.SCALE_SMOOTH);
        } catch (IOException ex) {
            Logger.getLogger(Peca.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            System.out.println("-- ERRO OBTENDO IMAGEM: " + fileName);
            System.out.println("-- ERROR: " + ex);
        }
        return null;
    }

    public static void loadImages()
    {
        IMG[0][KING] = getImage("king");
        IMG[0][GOLD] = getImage("gold");
        IMG[0][SILVER] = getImage("silver");
        IMG[0][ROOK] = getImage("rook");
        IMG[0][BISHOP] = getImage("bishop");
        IMG[0][LANCER] = getImage("lancer");
        IMG[0][KNIGHT] = getImage("knight");
        IMG[0][PAWN] = getImage("pawn");
        // Promoted slots sit TAG.length (8) after the base ones, so a promoted rook uses column
        // 11.
        IMG[0][KING + TAG.length] = null;                         //Rei não tem promoção
        IMG[0][GOLD + TAG.length] = null;                         //General de Ouro não tem promoção
        IMG[0][SILVER + TAG.length] = getImage("silverP");
        IMG[0][ROOK + TAG.length] = getImage("rookP");
        IMG[0][BISHOP + TAG.length] = getImage("bishopP");
        IMG[0][LANCER + TAG.length] = getImage("lancerP");
        IMG[0][KNIGHT + TAG.length] = getImage("knightP");
        IMG[0][PAWN + TAG.length] = getImage("pawnP");

        // Row 1 holds the second player's images; desenhar picks the row with jogador.getNumero().
        IMG[1][KING] = getImage("king1");
        IMG[1][GOLD] = getImage("gold1");
        IMG[1][SILVER] = getImage("silver1");
        IMG[1][ROOK] = getImage("rook1");
        IMG[1][BISHOP] = getImage("bishop1");
        IMG[1][LANCER] = getImage("lancer1");
        IMG[1][KNIGHT] = getImage("knight1");
        IMG[1][PAWN] = getImage("pawn1");
        IMG[1][KING + TAG.length] = null;                         //Rei não tem promoção
        IMG[1][GOLD + TAG.length] = null;                         //General de Ouro não tem promoção
        IMG[1][SILVER + TAG.length] = getImage("silver1P");
        IMG[1][ROOK + TAG.length] = getImage("rook1P");
        IMG[1][BISHOP + TAG.length] = getImage("bishop1P");
        IMG[1][LANCER + TAG.length] = getImage("lancer1P");
        IMG[1][KNIGHT + TAG.length] = getImage("knight1P");
        IMG[1][PAWN + TAG.length] = getImage("pawn1P");
    }
    /**
     * Declared before the static block, so TAG.length is already set when IMG is sized and filled.
     */
    public static final String[] TAG = {"REI", "GOLD", "SILVER", "TORRE", "BISPO", "LANCER", "KNIGHT", "PEÃO"};
    protected static Image[][] IMG;

    static {
        // Two players by 8 types, doubled for the promoted forms: 16 columns per row.
        IMG = new Image[2][TAG.length * 2];
        Peca.loadImages();
    }
    
    private boolean emJogo = true;
    private boolean promoted = false;
    private boolean moving = false;
    private Casa casa;
    private Casa moverPara;
    private int tipo;
    private Jogador jogador;
    /**
     * Top-left pixel where the piece is drawn. During a move it is stepped toward posicaoDestino,
     * where -1 means the target has not been computed yet.
     */
    private int[] posicaoAtual = {-1, -1};
    private int[] posicaoDestino = {-1, -1};
    private int alturaTexto = 0;
    private int larguraTexto = 0;
    private int velocidade = MOVE_FAST;

    public Peca(int tipo, Jogador jogador)
    {
        // Only KING through PAWN are accepted. The piece adds itself to its owner's list, so
        // constructing it is enough to register it.
        if (tipo >= KING && tipo <= PAWN) {
            this.tipo = tipo;
            this.jogador = jogador;
            this.jogador.getPecas().add(this);
        } else {
            throw new RuntimeException("Tipo de Peça Inválido:" + tipo);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Função Mover">
    public void mover(Casa moverPara) throws MovimentoInvalidoException
    {
        if (moverPara == null) {
            throw new MovimentoInvalidoException("Não Posso Moverar para um Casa de Destino Nula.", this);
        }

        // The check throws before any field changes, so a rejected move leaves the piece
        // untouched.
        checaMovimentoValido(this.casa, moverPara);

        this.moverPara = moverPara;
        this.moving = true;
        this.posicaoAtual = calcularPosicao(this.casa);
        this.posicaoDestino = calcularPosicao(this.moverPara);

        //promovendo no jogador 0
        if (jogador.getNumero() == 0 && moverPara.getLinha() <= 3) {
            promote();
        }

        //PROMOVENDO no jogador 1
        if (jogador.getNumero() == 1 && moverPara.getLinha() >= 7) {
            promote();
        }
    }

    boolean drop(Casa dropEm) throws MovimentoInvalidoException
    {
        if (dropEm == null) {
            throw new MovimentoInvalidoException("Não Posso Moverar para um Casa de Destino Nula.", this);
        }

        checaDropValido(dropEm);

        // setPeca also points the piece at dropEm. removerPeca then takes it off its graveyard
        // list and marks it in play again.
        dropEm.setPeca(this);
        this.cemiterio.removerPeca(this);

        return true;
    }
    // </editor-fold>

    private void promote()
    {
        // KING and GOLD never become promoted, so their null promoted image slots are never read.
        this.promoted = tipo != KING && tipo != GOLD;
    }

    private void unpromote()
    {
        this.promoted = false;
    }

    public boolean isPromoted()
    {
        return promoted;
    }

    private int[] calcularPosicao(Casa c)
    {
        //margem do tabuleiro
        int x = 25;
        // The extra 2 px inset the image from the square's corner: column 3 gives 25 + 100 + 2 =
        // 127.
        x += (c.getColuna() - 1) * Casa.SIZE + 2;
        int y = 25;
        y += (c.getLinha() - 1) * Casa.SIZE + 2;

        return new int[]{x, y};
    }

    public void desenhar(Graphics g)
    {
        //obtendo Altura e Largura dos Textos
        if (larguraTexto == 0) {
            larguraTexto = g.getFontMetrics().stringWidth(Peca.TAG[tipo]);
            alturaTexto = g.getFontMetrics().getHeight();
        }

        if (moving) {
            if (this.posicaoDestino[0] == -1) {
                this.posicaoDestino = calcularPosicao(this.moverPara);
            }

            // An axis moves at full speed while it is far off. Once it is less than velocidade
            // away it moves 1 px per frame, so it cannot overshoot. At MOVE_NORMAL, a 50 px gap
            // takes 16 steps of 3 px and then 2 steps of 1 px.
            int stepX = this.velocidade;
            int stepY = this.velocidade;

            int diffX = Math.abs(this.posicaoDestino[0] - this.posicaoAtual[0]);
            int diffY = Math.abs(this.posicaoDestino[1] - this.posicaoAtual[1]);

            if (diffX < this.velocidade) {
                stepX = 1;
            }

            if (diffY < this.velocidade) {
                stepY = 1;
            }

            //CHEGOU AO DESTINO
            if (posicaoAtual[0] == posicaoDestino[0] && posicaoAtual[1] == posicaoDestino[1]) {
                this.casa.setPeca(null);
                this.casa = this.moverPara;

                //se o destino estiver ocupado, captura a peça
                if (this.casa.getPeca() != null) {
                    // checaMovimentoValido already refused squares holding the mover's own pieces,
                    // so any piece here belongs to the other player.
                    capturarPeca();
                }

                this.casa.setPeca(this);
                this.moving = false;
                this.moverPara = null;
                // Reset so that desenhar recomputes the target if a move starts without one; mover
                // always assigns a fresh array.
                this.posicaoDestino[0] = -1;
                this.posicaoDestino[1] = -1;
            } else //ANDANDO
            {
                // Both axes step in the same frame, so diagonal moves slide diagonally.
                if (posicaoAtual[0] > posicaoDestino[0]) {
                    posicaoAtual[0] -= stepX;
                } else if (posicaoAtual[0] < posicaoDestino[0]) {
                    posicaoAtual[0] += stepX;
                }

                if (posicaoAtual[1] > posicaoDestino[1]) {
                    posicaoAtual[1] -= stepY;
                } else if (posicaoAtual[1] < posicaoDestino[1]) {
                    posicaoAtual[1] += stepY;
                }
            }
        } else if (emJogo) {
            // At rest the position snaps back to the square on every frame. Captured pieces have
            // emJogo false and no square, so they skip this.
            posicaoAtual = calcularPosicao(casa);
        }

        //usa a imagem da peça promovida, se for o caso
        int imgIndex = promoted ? tipo + TAG.length : tipo;
        g.drawImage(IMG[jogador.getNumero()][imgIndex], posicaoAtual[0], posicaoAtual[1], null);
    }// FIM DRAW()

    public String toString()
    {
        if (emJogo) {
            return TAG[this.tipo] + " -> " + this.jogador.getName();
        } else {
            return TAG[this.tipo] + " (CEMIT.) -> " + this.jogador.getName();
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Gets & Sets">
    public void setJogador(Jogador jogador)
    {
        // Moves the piece from the old owner's list to the new owner's list, as happens on
        // capture.
        if (this.jogador != null) {
            this.jogador.getPecas().remove(this);
        }

        this.jogador = jogador;
        this.jogador.getPecas().add(this);
    }

    public Jogador getJogador()
    {
        return jogador;
    }

    public int getTipo()
    {
        return tipo;
    }

    public void setEmJogo(boolean emJogo)
    {
        this.emJogo = emJogo;
    }

    public boolean isEmJogo()
    {
        return emJogo;
    }

    public void setCasa(Casa posicao)
    {
        this.casa = posicao;
    }

    public Casa getCasa()
    {
        return this.casa;
    }

    public boolean isMoving()
    {
        return moving;
    }

    public void setMoving(boolean isMoving)
    {
        this.moving = isMoving;
    }
    // </editor-fold>

    private void checaDropValido(Casa casa) throws MovimentoInvalidoException
    {
        // Drops go only to empty squares.
        if (casa.getPeca() != null) {
            throw new MovimentoInvalidoException("Há uma peça nessa casa:" + casa.getPeca(), this);
        }

        //se a peca for Peao, checar se não ja há outro peao na coluna.
        if (this.getTipo() == Peca.PAWN) {
            // Scans every row of the target column for an unpromoted pawn of the same player;
            // promoted pawns and the other player's pawns do not block. Each square is fetched by
            // the key Casa.calcularHash builds.
            for (int i = 1; i <= Tabuleiro.LINHAS; i++) {
                Casa c = Tabuleiro.getCasa(Casa.calcularHash(i, casa.getColuna()));

                if (c.getPeca() != null && c.getPeca().getJogador() == this.getJogador() && c.getPeca().getTipo() == Peca.PAWN && !c.getPeca().isPromoted()) {

                    throw new MovimentoInvalidoException("Não podem haver dois peões na mesma coluna.", this);
                }
            }
        }
    }

    /**
     * Sliding pieces walk every square strictly between origin and destination. The destination
     * itself is not walked, so the other player's piece there may be captured.
     */
    private void checaMovimentoValido(Casa casa, Casa moverPara) throws MovimentoInvalidoException
    {
        // Both differences are origin minus destination. For player 0, forward means diffL > 0
        // (row number falling); for player 1, forward means diffL < 0.
        int diffC = casa.getColuna() - moverPara.getColuna();
        int diffL = casa.getLinha() - moverPara.getLinha();
        // The checks run in order and each failing one overwrites msg, so the last applicable
        // message is the one thrown.
        String msg = null;


        //Do Movimento do Rei
        if (tipo == KING) {
            if (Math.abs(diffC) > 1 || Math.abs(diffL) > 1) {
                msg = "O Rei move apenas uma casa por vez";
            }
        } else if (tipo == Peca.LANCER && !promoted) { //Movimento do Lancer
            if (diffC != 0 || jogador.getNumero() == 0 && diffL < 0 || jogador.getNumero() == 1 && diffL > 0) {
                msg = "O Lancer move apenas para frente";
            }
        } else if (tipo == Peca.ROOK) { //Movimento da Torre
            // A promoted rook may also step one square diagonally; equal row and column distances
            // select this branch.
            if (promoted && Math.abs(diffC) == Math.abs(diffL)) {

                //se estiver promovida, pode mover uma casa nas diagonais
                if (Math.abs(diffC) > 1) {
                    msg = "No máximo 1 casa na diagonal.";
                }
            } else if (diffC != 0 && diffL != 0) {
                msg = "A Torre move apenas na horizontal ou vertical";
            }
        } else if (tipo == Peca.BISHOP) { //Movimento do Bispo
            // A promoted bishop may also step one square straight along a row or a column.
            // Otherwise its row and column distances must be equal.
            if (promoted && diffC == 0) {

                //se estiver promovida
                if (Math.abs(diffL) > 1) {
                    msg = "Apenas uma casa na Vertical";
                }
            } else if (promoted && diffL == 0) {
                //se estiver promovida
                if (Math.abs(diffC) > 1) {
                    msg = "Apenas uma casa na Horizontal";
                }
            } else if (Math.abs(diffC) != Math.abs(diffL)) {
                msg = "O Bispo move apenas nas diagonais";
            }
        } else if (tipo == PAWN && !promoted) { //movimento do peao
            // An unpromoted pawn must move straight, one row and forward; a move that fails
            // several of these keeps only the last message.
            if (diffC != 0) {
                msg = "O Peão não move para os lados";
            }

            if (Math.abs(diffL) > 1) {
                msg = "O Peão move apenas uma casa por vez";
            }

            if (jogador.getNumero() == 0 && diffL < 0 || jogador.getNumero() == 1 && diffL > 0) {
                msg = "O Peão só anda para a frente";
            }
        } else if (tipo == SILVER && !promoted) { // General de Prata não promovido
            if (Math.abs(diffL) > 1 || Math.abs(diffC) > 1) {
                msg = "O General de Prata só move uma casa por vez";
            }

            // After the one-square limit, sideways and straight-back steps are refused. That
            // leaves straight forward and the four diagonals.
            if (Math.abs(diffC) == 1 && Math.abs(diffL) == 0) {
                msg = "O General de Prata não anda para os lados";
            }

            if ((Math.abs(diffC) == 0) && (jogador.getNumero() == 0 && diffL < 0 || jogador.getNumero() == 1 && diffL > 0)) {
                msg = "O General de Prata não anda para trás";
            }
        } else if (tipo == KNIGHT && !promoted) { // CAVALO não promovido
            // Exactly one column and two rows; the next check restricts this to the forward
            // direction.
            if (Math.abs(diffC) != 1 || Math.abs(diffL) != 2) {
                msg = "O Cavalo só anda em L";
            }

            if (jogador.getNumero() == 0 && diffL < 0 || jogador.getNumero() == 1 && diffL > 0) {
                msg = "O Cavalo não anda para trás.";
            }
        } else { //GENERAL DE OURO
            // Gold, and promoted silver, knight, lancer and pawn, move one square but never
            // diagonally backward. That leaves forward, the two forward diagonals, sideways and
            // straight back.
            if (tipo == Peca.GOLD || (tipo == Peca.SILVER && promoted) || (tipo == Peca.KNIGHT && promoted) || (tipo == Peca.LANCER && promoted) || (tipo == Peca.PAWN && promoted)) {

                if (Math.abs(diffL) > 1 || Math.abs(diffC) > 1) {
                    msg = "O General de Ouro só move uma casa por vez";
                }
                if (Math.abs(diffC) == 1 && (jogador.getNumero() == 0 && diffL < 0 || jogador.getNumero() == 1 && diffL > 0)) {
                    msg = "O General de Ouro não anda em diagonal para trás.";
                }
            }
        }

        // Checked for every type after the type rules, so its message replaces theirs.
        if (moverPara.getPeca() != null && moverPara.getPeca().getJogador() == jogador) {
            msg = "Há uma peça sua nessa casa";
        }

        if (msg != null) {
            throw new MovimentoInvalidoException(msg, this);
        }

        //Verificando o caminho até a casa destino até retornar exceção
        if (tipo == ROOK || tipo == BISHOP || tipo == LANCER) {
            int modLinha = 0;
            int modColuna = 0;

            // modLinha and modColuna are each -1, 0 or 1, the step direction along that axis.
            if (casa.getLinha() > moverPara.getLinha()) {
                modLinha = -1;
            } else if (casa.getLinha() < moverPara.getLinha()) {
                modLinha = 1;
            }

            if (casa.getColuna() > moverPara.getColuna()) {
                modColuna = -1;
            } else if (casa.getColuna() < moverPara.getColuna()) {
                modColuna = 1;
            }


            int linha = casa.getLinha() + modLinha;
            int coluna = casa.getColuna() + modColuna;

            while (linha != moverPara.getLinha() || coluna != moverPara.getColuna()) {

                Casa c = Tabuleiro.getCasa(Casa.calcularHash(linha, coluna));

                if (c.getPeca() != null) {
                    throw new MovimentoInvalidoException("Há uma Peça na casa " + c + " impedindo o seu movimento", c.getPeca());
                }

                linha += modLinha;
                coluna += modColuna;
            }
        }
    } // FIM FUNÇÃO CHECA MOVIMENTO PERMITIDO

    /**
     * Função de captura da peça pela troca de jogador, ou pelo fim do jogo.
     */
    private void capturarPeca()
    {
        Peca p = this.casa.getPeca();

        //SE CAPTURAR UM REI O JOGO ACABA
        if (p.getTipo() == Peca.KING) {
            // A captured king is not filed in a graveyard. endGame is called instead, and the
            // capturing piece still takes the square in desenhar.
            this.getCasa().getTabuleiro().endGame();
        } //NÃO FOR UM REI
        else {
            // The captured piece leaves its owner, loses its promotion and changes side. Because
            // setJogador makes the capturer its owner, the next lines file it in the capturer's
            // graveyard.
            p.getJogador().getPecas().remove(p);

            //despromove a peça vinda do inimigo...
            p.unpromote();
            p.setJogador(this.jogador);
            p.setEmJogo(false);

            p.getJogador().getCemiterio().addPeca(p);
        }
    } // Fim Captura

    /**
     * Compares owner, play state, promotion, square and both pixel positions, but not the type.
     * Graveyard's List.remove matches pieces through this method.
     */
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Peca other = (Peca) obj;
        if (this.jogador != other.jogador && (this.jogador == null || !this.jogador.equals(other.jogador))) {
            return false;
        }
        if (this.emJogo != other.emJogo) {
            return false;
        }
        if (this.promoted != other.promoted) {
            return false;
        }
        if (this.casa != other.casa && (this.casa == null || !this.casa.equals(other.casa))) {
            return false;
        }
        if (!Arrays.equals(this.posicaoAtual, other.posicaoAtual)) {
            return false;
        }
        if (!Arrays.equals(this.posicaoDestino, other.posicaoDestino)) {
            return false;
        }
        return true;
    }

    /**
     * Mixes the same fields that equals compares, so equal pieces hash alike.
     */
    public int hashCode()
    {
        int hash = 7;
        hash = 13 * hash + (this.jogador != null ? this.jogador.hashCode() : 0);
        hash = 13 * hash + (this.emJogo ? 1 : 0);
        hash = 13 * hash + (this.promoted ? 1 : 0);
        hash = 13 * hash + (this.casa != null ? this.casa.hashCode() : 0);
        hash = 13 * hash + Arrays.hashCode(this.posicaoAtual);
        hash = 13 * hash + Arrays.hashCode(this.posicaoDestino);
        return hash;
    }

    public Graveyard getCemiterio()
    {
        return cemiterio;
    }

    public void setCemiterio(Graveyard cemiterio)
    {
        this.cemiterio = cemiterio;
    }
}// FIM CLASSE PEÇA

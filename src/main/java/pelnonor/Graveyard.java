/*
 * Holds one player's captured pieces, grouped by type, and draws them in a blue panel that slides
 * out from the window's right edge, with a tab that toggles it. The constructor registers the
 * panel on its player. Peca's capture code files pieces with addPeca, and a drop takes them out
 * again through removerPeca. mouseSobre records the hovered type column, and handleClick reads
 * that value to choose the piece that getPecaSelecionada returns, so a hover update must come
 * before the click it should affect.
 */
package pelnonor;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Graveyard
{

    private Jogador jogador;
    private boolean exibir = false;
    private int larguraJanela = 0;
    private int alturaJanela = 0;
    private int larguraAba = 20;
    private int larguraPainel = 125;
    private int alturaAba = 50;
    private int alturaPainel = 100;
    /**
     * How far, in pixels, the panel has slid left into the window; 0 means fully hidden.
     */
    private int modX = 0;
    private int modY;
    private int topOffset;
    private int leftOffset;
    /**
     * Type index (1 to 7) of the column under the mouse, or -1 when there is none.
     */
    private int pecaMouseOn = -1;
   
    private Map<Integer, List<Peca>> pecas;
    private Peca pecaSelecionada = null;

    public Graveyard(Jogador jogador, int larguraJanela, int alturaJanela)
    {
        this.jogador = jogador;
        this.jogador.setCemiterio(this);

        this.larguraJanela = larguraJanela;
        this.alturaJanela = alturaJanela;
        this.modY = alturaJanela / 10;
        // Player 0's panel sits lower. With a 600 px tall window modY is 60, so it starts at y
        // 360, against 120 for the other player.
        topOffset = modY * (jogador.getNumero() == 0 ? 6 : 2);
        leftOffset = larguraJanela - larguraAba;

        pecas = new HashMap<Integer, List<Peca>>();

        // One list for each type from GOLD to PAWN. KING gets no key; a captured king ends the
        // game in Peca.capturarPeca instead of being filed here.
        for (int i = Peca.GOLD; i <= Peca.PAWN; i++) {
            pecas.put(i, new ArrayList<Peca>());
        }
    }

    public void desenhar(Graphics g)
    {
        String pegador;

        // Each call moves the panel 5 px toward its shown or hidden state, so the slide advances
        // once per repaint.
        if (exibir && modX <= larguraPainel) {
            modX += 5;
            pegador = "<";
        } else if (!exibir && modX > 0) {
            modX -= 5;
            pegador = ">";
        } else {
            pegador = exibir && modX >= larguraPainel ? ">" : "<";
        }
        
        //evita q modX fique negativo
        if (modX < 0) {
            modX = 0;
        }

        //Painel que Esconde as Peças Capturadas
        g.setColor(Color.BLUE);
        g.fillRect(larguraJanela - modX, topOffset, larguraPainel, alturaPainel);
        //Aba
        g.setColor(Color.BLUE);
        g.fillRect(leftOffset - modX, topOffset, larguraAba, alturaAba);
        g.setColor(Color.WHITE);
        g.drawString(pegador, leftOffset - modX + 2, topOffset + alturaAba / 2);
        
        //PEÇAS
        int larg = (larguraPainel - 7) / 7;

        for (int i = 0; i < 7; i++) {
            if (i % 2 == 0) {
                g.setColor(Color.GRAY);
            } else {
                g.setColor(Color.DARK_GRAY);
            }
            g.fillRect(leftOffset + larguraAba + i * larg - modX + 1, topOffset + 2, larg, larg * 2);

            g.setColor(Color.WHITE);
            // Column i shows type i + 1: the first letter of its TAG on top and its captured count
            // below.
            g.drawString(Peca.TAG[i + 1].charAt(0) + "", leftOffset + larguraAba + i * larg - modX + 6, topOffset + larg - 3);
            g.drawString(pecas.get(i + 1).size() + "", leftOffset + larguraAba + i * larg - modX + 6, topOffset + larg * 2 - 3);
        }

        if (pecaMouseOn != -1) {
            int x = (leftOffset + larguraAba - modX) + larguraPainel / 2 - Peca.IMG_SIZE / 2;

            // The preview always uses player 0's image row, whichever player owns this graveyard.
            g.drawImage(Peca.IMG[0][pecaMouseOn], x, topOffset + larg * 2 + 10, null);
        }
    }

    public boolean handleClick(int x, int y)
    {
        int comecoAba = leftOffset - modX;
        int fimAba = (leftOffset - modX) + larguraAba;

        // A click on the tab only toggles the panel.
        if (x >= comecoAba && x <= fimAba && y >= topOffset && y <= topOffset + alturaAba) {
            setExibir(!exibir);
            return true;
        } else if (x >= fimAba && y >= topOffset && y <= topOffset + alturaPainel) {
            setExibir(!exibir);

            if (!pecas.containsKey(pecaMouseOn)) {
                pecaSelecionada = null;
            } else if (pecas.get(pecaMouseOn).size() > 0) {
                pecaSelecionada = pecas.get(pecaMouseOn).get(0);
            } else {
                pecaSelecionada = null;
            }

            return true;
        }

        return false;
    }

    public boolean isExibir()
    {
        return exibir;
    }

    public void setExibir(boolean exibir)
    {
        this.exibir = exibir;
        modX++;
    }

    public Jogador getJogador()
    {
        return jogador;
    }

    public boolean mouseSobre(int x, int y)
    {
        int inicio = (leftOffset - modX) + larguraAba;
        int larg = (larguraPainel - 7) / 7;

        if (x >= inicio && x < inicio + larg * 7 && y >= topOffset && y <= topOffset + larg * 2) {
            // Maps x to a type: with 16 px columns, x = inicio + 40 gives 40 / 16 + 1 = 3
            // (SILVER).
            pecaMouseOn = ((x - inicio) / larg) + 1;
            return true;
        } else {
            pecaMouseOn = -1;
            return false;
        }
    }

    public void addPeca(Peca p)
    {
        pecas.get(p.getTipo()).add(p);
        // Clearing casa detaches the piece from the board. emJogo is not changed here;
        // capturarPeca sets it before calling.
        p.setCemiterio(this);
        p.setCasa(null);
    }

    public Peca getPecaSelecionada()
    {
        return pecaSelecionada;
    }

    void removerPeca(Peca p)
    {
        pecas.get(p.getTipo()).remove(p);
        // Marks the piece as back in play; Peca.drop calls this after placing the piece on its new
        // square.
        p.setEmJogo(true);
    }
} //CLASSE GRAVEYARD -- FIM

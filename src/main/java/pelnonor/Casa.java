/*
 * Models one board square at a 1-based row and column, fixing its window pixel corner at
 * construction and drawing either an outline or a red fill, then any piece it holds. Squares are
 * compared and hashed by row and column only, and the static calcularHash gives the same number as
 * hashCode, so other code can look a square up from a bare row and column. setPeca links both ways
 * by pointing the piece back at this square.
 */
package pelnonor;

import java.awt.Color;
import java.awt.Graphics;

public class Casa
{

    public static final Color COR = Color.WHITE;
    public static final Color COR_SELECIONADA = Color.RED;
    public static final int SIZE = 50; //TAMANHO em pixel das casas
    private int linha;
    private int coluna;
    private boolean selected = false;
    private Peca peca = null;
    private Tabuleiro tabuleiro;
    //coordenadas referentes à janela
    int x;
    int y;

    public Casa(int linha, int coluna, Tabuleiro tabuleiro)
    {
        // Rows and columns are 1-based; 0 or anything past LINHAS/COLUNAS throws before any field
        // is set.
        if (linha <= 0 || linha > Tabuleiro.LINHAS || coluna <= 0 || coluna > Tabuleiro.COLUNAS) {
            throw new IndexOutOfBoundsException("Linha ou Coluna Inválida(s)");
        }

        this.linha = linha;
        this.coluna = coluna;
        this.tabuleiro = tabuleiro;

        //margem do tabuleiro
        this.x = 25;
        // A 25 px margin plus one SIZE for each column before this one: column 3 gives x = 25 + 2
        // * 50 = 125. y is worked out the same way from the row.
        this.x += (coluna - 1) * SIZE ;
        this.y = 25;
        this.y += (linha - 1) * SIZE ;
        
    }

    /**
     * Exibe a Casa no formato "linha/letra + coluna" ex: a1, s5
     */
    public String toString()
    {
        // A row of -1, which only setLinha can produce, prints as an empty string.
        if (this.linha == -1) {
            return "";
        } else {
            // LETRAS is indexed in reverse, so row 1 takes the last entry and row LINHAS the
            // first.
            return tabuleiro.LETRAS[Tabuleiro.LINHAS - linha] + "" + coluna;
        }
    }

    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Casa other = (Casa) obj;
        if (this.linha != other.linha) {
            return false;
        }
        if (this.coluna != other.coluna) {
            return false;
        }
        return true;
    }

    public int hashCode()
    {
        return calcularHash(this.linha, this.coluna);
    }

    /**
     * Gives (7 * 23 + l) * 23 + c; for l = 2, c = 3 that is 163 * 23 + 3 = 3752. Being static, it
     * lets a square's key be built from a row and column without an instance.
     */
    public static int calcularHash(int l, int c)
    {
        int hash = 7;
        hash = 23 * hash + l;
        hash = 23 * hash + c;

        return hash;
    }

    public void desenhar(Graphics g)
    {
        //se a casa estiver selecionada, preenche com vermelho
        if (selected) {
            g.setColor(COR_SELECIONADA);
            g.fillRect(x, y, SIZE, SIZE);
        } //senão, desenha a borda branca
        else {
            g.setColor(COR);
            g.drawRect(x, y, SIZE, SIZE);
        }

        // The piece is drawn after the square so that it sits on top of the fill or outline.
        if (peca != null) {
            peca.desenhar(g);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="GETS E SETS">
    public int getColuna()
    {
        return coluna;
    }

    public void setColuna(int coluna)
    {
        this.coluna = coluna;
    }

    public int getLinha()
    {
        return linha;
    }

    public void setLinha(int linha)
    {
        this.linha = linha;
    }

    public Peca getPeca()
    {
        return peca;
    }

    public void setPeca(Peca peca)
    {
        this.peca = peca;
        if (peca != null) {
            peca.setCasa(this);
        }
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public Tabuleiro getTabuleiro()
    {
        return tabuleiro;
    }

    public void setTabuleiro(Tabuleiro tabuleiro)
    {
        this.tabuleiro = tabuleiro;
    }
    // </editor-fold>
}

package pelnonor;

import java.util.ArrayList;
import java.util.List;

/**
 * A player: number 0 (jogador1) or 1 (jogador2), a name, the pieces it owns and its graveyard.
 */
public class Jogador
{

    private int numero;
    private String name;
    private List<Peca> pecas = new ArrayList<Peca>();
    private Graveyard cemiterio;

    public Jogador(int numero, String name)
    {
        this.numero = numero;
        this.name = name;
    }

    /**
     * The name, or the number counted from 1 when the player has none, as in the local game.
     */
    public String toString()
    {
        if (name == null || name.isEmpty()) {
            return String.valueOf(numero + 1);
        } else {
            return name;
        }
    }

    // <editor-fold defaultstate="collapsed" desc="GETS E SETS">
    public int getNumero()
    {
        return numero;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public List<Peca> getPecas()
    {
        return pecas;
    }

    public Graveyard getCemiterio()
    {
        return cemiterio;
    }

    public void setCemiterio(Graveyard cemiterio)
    {
        this.cemiterio = cemiterio;
    }
    // </editor-fold>
}

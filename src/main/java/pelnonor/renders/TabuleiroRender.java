/*
 * Paints the Tabuleiro screen onto an AWT Graphics, in order: black fill, optional wallpaper over
 * it, selection and turn text, row and column labels, then message and version along the bottom.
 */
package pelnonor.renders;

import java.awt.Color;
import java.awt.Graphics;

import pelnonor.Tabuleiro;

public class TabuleiroRender implements Render {

	private Tabuleiro tabuleiro;
	
	public TabuleiroRender(Tabuleiro tabuleiro) {
		this.tabuleiro = tabuleiro;
	}

	@Override
	public void render(Graphics g) {
		int x = 25;
		
		//Fundo
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, tabuleiro.getWidth(), tabuleiro.getHeight());
		
		//Wallpaper
		if(tabuleiro.getWallPaper()!=null) {
		    g.drawImage(tabuleiro.getWallPaper(), 0, 0, null);
		}
		
		//Casa e peca selecionadas
		g.setColor(Color.WHITE);
		String casa = tabuleiro.getCasaSelecionada()==null?"":tabuleiro.getCasaSelecionada().toString();
		String peca =  tabuleiro.getPecaSelecionada()==null?"":tabuleiro.getPecaSelecionada().toString();
		g.drawString("CASA: " + casa, 2, 12);
		g.drawString("PEÇA: " + peca, 100, 12);
		
		//Desenha a vez do jogador
		String txt = "VEZ DE JOGAR: " + tabuleiro.getJogadorDaVez();
		// Right-aligns the turn text by subtracting its measured width plus a 10 pixel margin from
		// the board width.
		g.drawString(txt, tabuleiro.getWidth() - g.getFontMetrics().stringWidth(txt) - 10, 12);
		
		//Linhas
		g.setColor(Color.WHITE);
		for (int i = 0; i < 9; i++) {
			// For i=0, pos is 25: the row label takes the last entry of LETRAS at y 55 and the
			// column label "1" sits at x 45, y 488; LETRAS needs at least nine entries.
			int pos = x+(50*i);
			
			//Linhas horizontais (Esquerda)
			g.drawString(tabuleiro.LETRAS[tabuleiro.LETRAS.length-i-1], 10, pos+25+5+i);
            //Colunas
			g.drawString(String.valueOf(i+1), pos+25-5, 50*9+38);
			
		}
		
		//Mensagem
		g.drawString(tabuleiro.getMensagem(), 10, tabuleiro.getHeight()-10);
		
		//VERSAO
		g.drawString("Versão: " + Tabuleiro.VERSION, tabuleiro.getWidth()-100, tabuleiro.getHeight()-10);
		
	}
	
	
}

/*
 * Checked exception that carries the Peca it was raised for, with or without a message, readable
 * back through getPeca.
 */
package pelnonor.exceptions;

import pelnonor.Peca;

public class MovimentoInvalidoException extends Exception {
	
    private final Peca peca;
    
    public MovimentoInvalidoException(Peca peca) {
        super();
        this.peca = peca;
    }

	public MovimentoInvalidoException(String msg, Peca peca) {
		super(msg);
		this.peca = peca;
	}

	public Peca getPeca() {
		return peca;
	}
}

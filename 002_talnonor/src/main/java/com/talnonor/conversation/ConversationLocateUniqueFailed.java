package com.talnonor.conversation;

/**
 * A unique locate found no object or several; the number found is kept.
 */
public class ConversationLocateUniqueFailed extends ConversationLocateException {

	private final int numberLocated;

	public ConversationLocateUniqueFailed(String message, int numberLocated) {
		super(message);
		// Lets callers tell none (0) from duplicates (2 or more) without parsing the message.
		this.numberLocated = numberLocated;
	}

	/**
	 * @return how many objects the locate found (0 when none, more than 1 for duplicates)
	 */
	public int getNumberLocated() {
		return numberLocated;
	}
}

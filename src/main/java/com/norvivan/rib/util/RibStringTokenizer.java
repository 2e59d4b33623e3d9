package com.norvivan.rib.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Splits a string into tokens separated by a delimiter. A token that starts
 * with a quote (") may contain the delimiter; a doubled quote ("") inside it
 * does not close it. Each token is trimmed and its leading and trailing quote
 * are removed.
 */
public class RibStringTokenizer implements Enumeration<Object> 
{
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/RibStringTokenizer.java,v 1.4 2010/04/05 19:01:15 asmith Exp $";
	
	protected final Logger LOG = LoggerFactory.getLogger(getClass());

	private String delimiter;
	private String target;
	private List<String> tokens;
	private int curStrIndx;
	private int curListIndx;

	/**
	 * Creates a tokenizer that holds no tokens.
	 */
	public RibStringTokenizer() 
	{
		LOG.debug(VERSION_STR);
		
		this.tokens = new ArrayList<>();
		// The empty target yields no tokens, so hasMoreTokens is false at once.
		this.reset();
	}

	/**
	 * The constructor for this class.
	 * 
	 * @param target
	 * @param delimiter
	 * 
	 * @throws IllegalArgumentException
	 *             If the <code>target</code> or <code>delimiter</code> is
	 *             null.
	 * @see #target
	 * @see #delimiter
	 */
	public RibStringTokenizer(String target, String delimiter) {
		LOG.debug(VERSION_STR);
		
		this.tokens = new ArrayList<>();

		if (target == null) {
			throw new IllegalArgumentException(
					"The parameter, \"target\", must not be null.");
		} else if (delimiter == null) {
			throw new IllegalArgumentException(
					"The parameter, \"delmiter\", must not be null.");
		}

		reset(target, delimiter);
	}

	/**
	 * Determines if there are more tokens to return.
	 * 
	 * @return True if there are more tokens to return otherwise false.
	 */
	public boolean hasMoreTokens() {
		return hasMoreElements();
	}

	/**
	 * Returns the next token in the internal list of tokens.
	 * 
	 * @return The next token in the internal list of tokens.
	 * 
	 * @throws NoSuchElementException
	 *             If the method is called after there are no more tokens to be
	 *             returned.
	 */
	public String nextToken() 
	{
		checkIfPastEndOfTokens();

		return tokens.get(curListIndx++);
	}

	public boolean hasMoreElements() {
		return (curListIndx < tokens.size());
	}

	/**
	 * Shares its cursor with nextToken, so mixing the two skips tokens.
	 */
	public Object nextElement() {
		checkIfPastEndOfTokens();

		return tokens.get(curListIndx++);
	}

	/**
	 * Clears the tokenizer so that it holds no tokens.
	 */
	public void reset() {
		reset("", "");
	}

	/**
	 * Tokenizes the given target with the given delimiter, replacing any
	 * previous tokens.
	 */
	public void reset(String target, String delimiter) {
		this.target = target;
		this.delimiter = delimiter;

		tokens.clear();
		curStrIndx = 0;
		curListIndx = 0;

		// Tokenizing is done eagerly, so an unclosed quote throws UnclosedQuoteException from here
		// or from the constructor, never from nextToken.
		getAllTokens();
	}

	/**
	 * Method to check if the index on the internal list is past the end of the
	 * list of tokens.
	 * 
	 * @throws NoSuchElementException
	 *             If the method is called after there are no more tokens to be
	 *             returned.
	 */
	private void checkIfPastEndOfTokens() 
	{
		if (curListIndx > tokens.size() - 1) {
			throw new NoSuchElementException(
					"No more tokens in RibStringTokenizer.");
		}
	}

	/**
	 * Method to return all of the tokens in the internal target string.
	 */
	private void getAllTokens() 
	{
		// An empty target gives no tokens at all, while a non-empty one always gives at least one.
		if (target.length() > 0) 
		{
			int len = target.length();

			// The <= makes a trailing delimiter yield a final empty token. After the last token
			// curStrIndx is past the length, which ends the loop.
			while (curStrIndx <= len) {
				tokens.add(getToken());
			}
		}
	}

	/**
	 * Method to return the next token in the target String, without the
	 * delimiter and without its leading and trailing quotes.
	 * 
	 * @return String representing the next token.
	 */
	private String getToken() 
	{
		int index = -1;
		String result = "";

		// Reached only when the target ends with the delimiter, which gives an empty last token.
		if (this.curStrIndx == this.target.length()) {
			index = this.curStrIndx;
		} else if (this.nextTokenStartsWithQuote()) {
			// The delimiter is searched from the closing quote on, so delimiters inside the quotes
			// do not split the token.
			index = this.target.indexOf(this.delimiter, getEndQuoteIndex());
		} else {
			index = this.target.indexOf(this.delimiter, this.curStrIndx);
		}

		if (index >= 0) {
			result = this.target.substring(this.curStrIndx, index);
			this.curStrIndx = index + this.delimiter.length();
		} else {
			result = this.target.substring(this.curStrIndx);
			// Set past the length so the loop in getAllTokens stops.
			this.curStrIndx = this.target.length() + this.delimiter.length();
		}

		return getTokenWithoutQuotes(result);
	}

	/**
	 * Method to get the position of the closing quote for a value in the target
	 * string.
	 * 
	 * @return The position of the end quote.
	 * 
	 * @throws UnclosedQuoteException
	 *             If one of the tokens in the target string starts with a quote
	 *             but there are no other quotes in the rest of the string.
	 */
	private int getEndQuoteIndex() 
	{
		int result = this.curStrIndx;

		int offset = this.curStrIndx;
		while (true) 
		{
			offset = this.target.indexOf("\"", offset + 1);

			if (offset < 0) 
			{
				throw new UnclosedQuoteException(
						"One of values in the current line of the file starts "
								+ "with a quote (\"), however, the line contains "
								+ "no closing quote.");
			} 
			else 
			{
				if (!isEscapedQuote(offset)) 
				{
					result = offset;
					break;
				} 
				else 
				{
					// Step onto the second quote of the pair, so the next search starts beyond it.
					++ offset;
				}
			}
		}

		return result;
	}

	/**
	 * Method to check if the next token in the target string starts with a
	 * quote.
	 * 
	 * @return True if the next token start with a quote otherwise false.
	 */
	private boolean nextTokenStartsWithQuote() 
	{
		// curStrIndx is below the length here, since the equal case is handled first.
		return this.target.substring(this.curStrIndx, this.curStrIndx + 1)
				.equals("\"");
	}

	/**
	 * Method to check if the quote in the target string at the position of the
	 * parameter is the first of a doubled quote and is therefore not the
	 * closing quote.
	 * 
	 * @param quotePos
	 *            Position of the quote in the target string.
	 * @return True if the quote in question is followed by another quote.
	 *         Otherwise false.
	 */
	private boolean isEscapedQuote(int quotePos) 
	{
		return this.target.startsWith("\"\"", quotePos);
	}

	/**
	 * Method to remove the leading or ending quotes from a token.
	 * 
	 * @param token
	 *            The token from which to remove the leading or ending quotes.
	 * @return A string that represents the parameter token minus any leading or
	 *         ending quotes.
	 */
	private String getTokenWithoutQuotes(String token) 
	{
		// Trimming comes first, so blanks outside the quotes are removed and blanks inside are
		// kept. Only one quote is taken off each end, and doubled quotes inside are left doubled.
		String result = token.trim();

		if (result.startsWith("\"")) {
			result = result.substring(1);
		}

		if (result.endsWith("\"")) {
			result = result.substring(0, result.length() - 1);
		}

		return result;
	}

	/**
	 * Method to test the methods in this class.
	 * 
	 * @param args
	 */
	public static void main(String[] args) 
	{
		// Yields 8 tokens: this, that, an empty one for the quoted "", an empty one, the quoted
		// text with ",," and a doubled quote kept, an empty one, the other, and a final empty one
		// for the trailing comma.
		String line = "this,that,\"\",,\"String with embedded ,, characters and embedded \"\" characters.\",,the other,";

		RibStringTokenizer tokenizer = new RibStringTokenizer(line, ",");
		while (tokenizer.hasMoreTokens()) {
			System.out.println(tokenizer.nextToken());
		}

		System.out.println("Done...");
	}
}

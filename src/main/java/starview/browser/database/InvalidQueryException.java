/*
 * Unchecked exception SQLEditor raises when a query lacks a SELECT or FROM keyword.
 */
package starview.browser.database;

public class InvalidQueryException extends RuntimeException
{
    public InvalidQueryException()
    {
	super();
    }

    public InvalidQueryException(String reason)
    {
	super(reason);
    }
}

/*
 * Checked exception for a help package key with no registered URL.
 */
package starview.help;

public class NoHelpPackageException extends java.lang.Exception {}

/*
 * Pairs a log tag with a message, as ConsentManager reports a privacy form error.
 */
package app.logging

data class LogEvent(val tag: String, val message: String)

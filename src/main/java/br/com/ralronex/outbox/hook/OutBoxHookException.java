/*
 * Checked exception with no members of its own, declared by before-process hooks.
 */
package br.com.ralronex.outbox.hook;

public class OutBoxHookException extends Exception {
}

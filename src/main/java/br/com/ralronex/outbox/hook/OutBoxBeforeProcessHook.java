/*
 * Check run on an event before processing, returning a boolean or throwing the hook exception.
 */
package br.com.ralronex.outbox.hook;

import br.com.ralronex.outbox.domain.OutboxEvent;

public interface OutBoxBeforeProcessHook {

	boolean process(OutboxEvent event) throws OutBoxHookException;

}

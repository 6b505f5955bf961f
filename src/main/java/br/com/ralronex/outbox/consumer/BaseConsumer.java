/*
 * Abstract RabbitMQ consumer base that reads a message body as an OutboxEvent, then parses the
 * event's string payload into the subclass's payload type. Before-process hooks run in list order,
 * and the first one returning false skips processing. Otherwise the subclass's process method
 * receives both objects.
 */
package br.com.ralronex.outbox.consumer;

import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.domain.Payload;
import br.com.ralronex.outbox.hook.OutBoxBeforeProcessHook;
import br.com.ralronex.outbox.hook.OutBoxHookException;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;

@Slf4j
@RequiredArgsConstructor
public abstract class BaseConsumer<TPayload extends Payload> {

	/**
	 * An empty list means every parsed event is processed.
	 */
	private final List<OutBoxBeforeProcessHook> beforeHooks;
	protected final ObjectMapper objectMapper;
	
    // Identify TPayload type
    private final Class<TPayload> payloadType = (Class<TPayload>) ((ParameterizedType) this.getClass().getGenericSuperclass())
            .getActualTypeArguments()[0];

	@RabbitHandler(isDefault = true)
    public void handler(Message message) throws IOException, OutBoxHookException, InterruptedException {
		try {
			log.debug("[R] Received message ==> "+message);
			
			OutboxEvent outboxEvent = objectMapper.readValue(message.getBody(), OutboxEvent.class);
			log.debug("[R] Received outboxEvent ==> "+outboxEvent);
			
			String payloadAsString = outboxEvent.getPayload();
			log.debug("[R] Received payloadAsString ==> "+payloadAsString);
			
			// payloadType comes from the runtime class's direct generic superclass, so a subclass
			// must extend BaseConsumer with a concrete type argument.
			TPayload payload = objectMapper.readValue(payloadAsString, payloadType);
			log.debug("[R] Received payload ==> "+payload);
			
			boolean hasToProcess = true;
			for(OutBoxBeforeProcessHook hook : this.beforeHooks) {
				log.debug("[R] Executing pre hook ==> "+hook.getClass().getSimpleName());
				// A false result stops the remaining hooks and skips process entirely.
				if(!hook.process(outboxEvent)) {
					hasToProcess = false;
					break;
				}
			}
			
			if(hasToProcess) {
				log.info("[R] Iniciando processamento do evento outbox ...");
				this.process(outboxEvent, payload);
				log.info("[R] Finalizando processamento do evento outbox ...");
			}
			
		}catch (Exception e) {
			// Every failure, including parse errors, pauses three seconds before rethrowing; an
			// interrupt here throws InterruptedException instead of the original exception.
			TimeUnit.SECONDS.sleep(3);
			throw e;
		}
    }

	public abstract void process(OutboxEvent out, TPayload payload);

}

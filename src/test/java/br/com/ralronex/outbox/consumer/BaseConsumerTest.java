/*
 * Tests a consumer built inline over the order record, feeding it hand-built AMQP messages; the
 * shared list records, in order, each payload that reached process.
 */
package br.com.ralronex.outbox.consumer;

import static org.junit.Assert.*;

import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.example.OrderConsumer.Order;
import br.com.ralronex.outbox.hook.OutBoxBeforeProcessHook;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.amqp.core.Message;

public class BaseConsumerTest {

	private final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Filled only by the inline process, so it shows which messages got past the hooks.
	 */
	private final List<Order> processed = new ArrayList<>();

	private BaseConsumer<Order> consumer(OutBoxBeforeProcessHook... hooks) {
		return new BaseConsumer<Order>(List.of(hooks), mapper) {
			public void process(OutboxEvent out, Order payload) {
				processed.add(payload);
			}
		};
	}

	private Message message(Order order) throws Exception {
		// Encodes the order twice, so the body is a JSON object whose payload field holds the
		// order's JSON text.
		return new Message(mapper.writeValueAsBytes(Map.of("payload", mapper.writeValueAsString(order))));
	}

	@Test
	public void processesEachEventWithItsTypedPayload() throws Exception {
		BaseConsumer<Order> consumer = consumer();
		consumer.handler(message(new Order(1, "book")));
		consumer.handler(message(new Order(2, "pen")));
		assertEquals(List.of(new Order(1, "book"), new Order(2, "pen")), processed);
	}

	@Test
	public void firstFalseHookSkipsLaterHooksAndProcess() throws Exception {
		consumer(event -> false, event -> {
			throw new AssertionError();
		}).handler(message(new Order(1, "book")));
		assertTrue(processed.isEmpty());
	}

	@Test
	public void failureIsRethrownAfterThreeSeconds() throws Exception {
		long start = System.currentTimeMillis();
		// A plain-text body is not JSON, so the expected failure is a Jackson processing error,
		// raised no sooner than 3000 ms.
		assertThrows(JsonProcessingException.class, () -> consumer().handler(new Message("not json".getBytes())));
		assertTrue(System.currentTimeMillis() - start >= 3000);
	}

}

/*
 * Runnable order consumer that prints each processed order and treats every line of standard input
 * as one message body.
 */
package br.com.ralronex.outbox.example;

import br.com.ralronex.outbox.consumer.BaseConsumer;
import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.domain.Payload;
import br.com.ralronex.outbox.hook.OutBoxBeforeProcessHook;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.springframework.amqp.core.Message;

public class OrderConsumer extends BaseConsumer<OrderConsumer.Order> {

	public record Order(int id, String item) implements Payload {
	}

	public OrderConsumer(List<OutBoxBeforeProcessHook> beforeHooks, ObjectMapper objectMapper) {
		super(beforeHooks, objectMapper);
	}

	public void process(OutboxEvent out, Order payload) {
		System.out.println("processed " + payload);
	}

	public static void main(String[] args) {
		Set<String> seen = new HashSet<>();
		// The only hook adds the raw payload string to a set, so it returns false for any payload
		// text already seen in this run, which the tests expect to skip processing.
		OrderConsumer consumer = new OrderConsumer(List.of(event -> seen.add(event.getPayload())), new ObjectMapper());
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) {
			try {
				consumer.handler(new Message(in.nextLine().getBytes()));
			} catch (Exception e) {
				System.out.println("rejected " + e.getClass().getSimpleName());
			}
		}
	}

}

/*
 * Carries one outbox event's payload as a string, with Lombok-generated accessors, equality and
 * toString.
 */
package br.com.ralronex.outbox.domain;

import lombok.Data;

@Data
public class OutboxEvent {

	private String payload;

}

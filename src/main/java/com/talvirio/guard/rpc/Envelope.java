/*
 * Carries one remote call: a method name plus parameters, a result or an error, each set by the
 * matching constructor.
 */
package com.talvirio.guard.rpc;

public class Envelope {

	public String method;
	public Object[] parameters;
	public Object result;
	public Error error;
	
	public Envelope(){}
	
	public Envelope(String method){
		this.method = method;
	}
	public Envelope(String method, Object[] parameters){
		this.method = method;
		this.parameters = parameters;
	}
	public Envelope(String method, Object result){
		this.method = method;
		this.result = result;
	}
	public Envelope(String method, Error error){
		this.method = method;
		this.error = error;
	}
	
	/**
	 * Builds a reply that keeps only the request's method name; result and error stay null for the
	 * caller to fill.
	 */
	public static Envelope createResultEnvelope(Envelope requestEnvelope){
		return new Envelope(requestEnvelope.method);
	}
}

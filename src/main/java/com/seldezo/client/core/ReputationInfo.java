package com.seldezo.client.core;

/**
 * One user of a channel's reputation list (the top users): the user's name, reputation points and
 * rank in the channel (-1 when the server gives none).
 */
public class ReputationInfo {
	public final String name;
	public final int reputation;
	public final int rank;

	public ReputationInfo(String name, int reputation, int rank) {
		this.name = name;
		this.reputation = reputation;
		this.rank = rank;
	}

	@Override
	public String toString() {
		return name + " (" + reputation + ", #" + rank + ")";
	}
}

package com.seldezo.ui;

class HelperLoader extends Thread {

	// Owner.
	final ThreadSpawner owner;

	HelperLoader(ThreadSpawner owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		// Create the instance for the second slot.
		owner.slots[1] = new ThreadSpawner(owner, null);

		// Fill the first slot too if it is still empty.
		if (owner.slots[0] == null) {
			owner.slots[0] = owner.slots[1];
		}
	}
}

/*
 * Timer job that forwards each scheduled firing to the service's onTimerTick, on the Timer's
 * background thread.
 */
package com.fenvidor.media.gifmaker.util.down;

import java.util.TimerTask;

class TrafficCounterTask extends TimerTask{
	final TrafficCounterService service;
	TrafficCounterTask(TrafficCounterService service){
		super();
		this.service = service;
	}
	@Override
	public void run() {
		this.service.onTimerTick();
	}
}

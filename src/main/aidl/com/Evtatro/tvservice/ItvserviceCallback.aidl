package com.Evtatro.tvservice;

import com.Evtatro.tvservice.DVBEvent;

interface ItvserviceCallback {
	void onEvt(in DVBEvent evt);
}

package com.Evtatro.tvservice;
parcelable DVBEvent;

package com.miritec.pa.wake

package com.miritec.pa.connection

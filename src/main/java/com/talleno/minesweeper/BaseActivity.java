package com.talleno.minesweeper;

import android.support.v7.app.m;

public abstract class BaseActivity extends m {
}

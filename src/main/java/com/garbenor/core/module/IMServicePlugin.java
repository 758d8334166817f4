package com.garbenor.core.module;

import com.garbenor.im.IMBasePlugin;

public interface IMServicePlugin extends AppBaseListener {
	public IMBasePlugin createIMPlugin();
}

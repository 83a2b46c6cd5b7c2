package com.pridato.wanmao.Activity;

import org.obsalor.library_main.activity.TopBarActvity;

/**
 * 基类Activity
 */

public abstract class BaseActivity extends TopBarActvity {


}

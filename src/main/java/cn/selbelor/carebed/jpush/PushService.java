package cn.selbelor.carebed.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * 继承 JCommonService，供 JPush 长连接使用
 */
public class PushService extends JCommonService {

}

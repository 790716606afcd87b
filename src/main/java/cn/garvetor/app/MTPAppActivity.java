/*
 * Runs the main screen as a TabActivity with five tabs, each backed by its own activity. The tabs
 * are switched from a RadioGroup rather than from the tab widget. onCreate registers the tabs
 * under fixed tag strings and then attaches this class as the RadioGroup's listener.
 * onCheckedChanged reads the tag of the checked button and selects the tab with that tag, so each
 * button's tag in the main layout has to match one of the tag strings used here.
 */
package cn.garvetor.app;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import cn.garvetor.app.ui.CaidanActivity;
import cn.garvetor.app.ui.GengduoActivity;
import cn.garvetor.app.ui.JieshaoActivity;
import cn.garvetor.app.ui.YaocaiActivity;
import cn.garvetor.app.ui.ZhenyanmanhuaActivity;

public class MTPAppActivity extends TabActivity implements OnCheckedChangeListener {
	private TabHost tabHost;
    private RadioGroup tabBar;
    @Override
     public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // TabActivity finds the TabHost in the layout set just above, so getTabHost has to come
        // after setContentView.
        tabHost = getTabHost();
        TabSpec zhenyanmanhuaSpec = tabHost.newTabSpec("zhenyanmanhua");
        zhenyanmanhuaSpec.setIndicator("zhenyanmanhua");
        zhenyanmanhuaSpec.setContent(new Intent(this, ZhenyanmanhuaActivity.class));
        // The first tab added is the one shown when the screen opens.
        tabHost.addTab(zhenyanmanhuaSpec);
        TabSpec yaocaiSpec = tabHost.newTabSpec("yaocai");
        yaocaiSpec.setIndicator("yaocai");
        yaocaiSpec.setContent(new Intent(this, YaocaiActivity.class));
        tabHost.addTab(yaocaiSpec);
        TabSpec caidanSpec = tabHost.newTabSpec("caidan");
        caidanSpec.setIndicator("caidan");
        caidanSpec.setContent(new Intent(this, CaidanActivity.class));
        tabHost.addTab(caidanSpec);
        TabSpec jieshaoSpec = tabHost.newTabSpec("jieshao");
        jieshaoSpec.setIndicator("jieshao");
        jieshaoSpec.setContent(new Intent(this, JieshaoActivity.class));
        tabHost.addTab(jieshaoSpec);
        TabSpec gengduoSpec = tabHost.newTabSpec("gengduo");
        gengduoSpec.setIndicator("gengduo");
        gengduoSpec.setContent(new Intent(this, GengduoActivity.class));
        tabHost.addTab(gengduoSpec);
        // The RadioGroup comes from the main layout and is looked up only after all tabs exist, so
        // a check event can always find its target tab.
        tabBar = (RadioGroup) findViewById(R.id.tabBar);
        tabBar.setOnCheckedChangeListener(this);
    }
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		View rad = findViewById(checkedId);
        // A button without a tag leaves the current tab unchanged.
        if (rad.getTag() != null) {
            tabHost.setCurrentTabByTag(rad.getTag().toString());
        }
	}
}

// Stand-in for the maker's library class com.fw.basemodules.animal.BaseModuleActivity: the base of the app's screens (no registry serves it): com.fw.basemodules.animal.BaseModuleActivity.
package com.fw.basemodules.animal;


import android.support.v7.app.AppCompatActivity;

public class BaseModuleActivity extends AppCompatActivity {
}

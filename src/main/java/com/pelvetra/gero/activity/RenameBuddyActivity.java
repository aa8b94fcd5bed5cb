/*
 * Lets the user give a buddy a new screen name. The field starts with the current name from the
 * launch extras. Set sends the buddy id and the new name to XMPPService and closes, and Cancel
 * just closes. An empty name is refused with a centred toast, and the screen stays open.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvetra.gero.R;
import com.pelvetra.gero.XMPPService;

public class RenameBuddyActivity extends Activity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rename_buddy);
        setTitle(getString(R.string.rename_buddy));
        
        final EditText screenName = (EditText) findViewById(R.id.screenname);
        final Button set = (Button) findViewById(R.id.set);
        final Button cancel = (Button) findViewById(R.id.cancel);
        
        Bundle extras = getIntent().getExtras();
        // Captured by the Set listener and passed unchanged to renameBuddy.
        final String buddyid = extras.getString("buddyid");
        screenName.setText(extras.getString("screenname"));
        
        set.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    String screenNameS = screenName.getText().toString();

                    if(screenNameS == null || screenNameS.equals("")){
                        Toast t = Toast.makeText(getBaseContext(), getString(R.string.rename_invalid), Toast.LENGTH_LONG);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        t.show();
                    }else{
                        // The activity closes right after the service is started, without waiting
                        // for the rename to finish.
                        renameBuddy(buddyid, screenNameS);
                        finish();
                    }
                }
        });
        
        cancel.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    finish();
                }
        });
    }

    public void renameBuddy(String buddyid, String screenname) {
        Intent i = new Intent(getBaseContext(), XMPPService.class);
        // The action value is the rename_buddy string resource, the same text that is used for the
        // title.
        i.putExtra("action", getString(R.string.rename_buddy));
        i.putExtra("buddyid", buddyid);
        i.putExtra("screenname", screenname);
        startService(i);
    }
}

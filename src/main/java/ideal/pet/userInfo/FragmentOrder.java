/*
 * Shows a simple page whose text view reads "Fragment #" plus a page number, over a system gallery
 * thumbnail background; onCreate reads the number from the arguments before onCreateView uses it.
 */
package ideal.pet.userInfo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ideal.pet.R;

public class FragmentOrder extends Fragment {
	
		int pageNum;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		        Bundle savedInstanceState) {
		  
		    View rootView = inflater.inflate(R.layout.hello_world,
		        container, false);
		    TextView text = (TextView) rootView.findViewById(R.id.text);
		    text.setText("Fragment #" + pageNum);
		    Drawable d = getResources().getDrawable(android.R.drawable.gallery_thumb);
		    text.setBackgroundDrawable(d);
		    return rootView;
		  }
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		    // Without an arguments bundle the page number defaults to 1, but a bundle that lacks
		    // "num" makes getInt return 0.
		    pageNum = getArguments() != null ? getArguments().getInt("num") : 1;
		}
}

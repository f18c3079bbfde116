/*
 * Shows one article passed in the launching intent: its title goes in the toolbar, and its HTML
 * content is rendered into a TextView with images fetched by HtmlImageGetter. The activity
 * registers itself with ExitApplication, and a share menu item sends the title, up to 1024
 * characters of the shown text, an image URL and a detail-page URL through ShareHelper.
 */
package ideal.pet.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import ideal.pet.BaseActionBarActivity;
import ideal.pet.ExitApplication;
import ideal.pet.R;
import ideal.pet.model.ArticleItem;
import ideal.pet.share.ShareHelper;

public class WebArticleActivity_bak extends BaseActionBarActivity {
	private TextView contentView;
	private ArticleItem article;
	
	/**
	 * Reads the ArticleItem stored under the extra key mArticleItem; article stays null when the
	 * extra is missing, and onCreate checks for that before using the title or content.
	 */
	private void loadArticle(){
		Intent it = getIntent();
		article = (ArticleItem) it.getSerializableExtra("mArticleItem");
	}
	
	private void initViews(){
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_article);
		initViews();

		// Runs before the toolbar setup because the title comes from the loaded article.
		loadArticle();
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        
        if(getSupportActionBar() != null){
        	getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (article != null) {
                getSupportActionBar().setTitle(article.title);
            }
        }
		
		ExitApplication.getInstance().addActivity(this);
		
		if (article != null) {
			// Puts four tab characters after every opening paragraph tag to indent each paragraph,
			// and stores the result back in the article's content field.
			article.content = article.content.replace("<p>", "<p>\t\t\t\t");
		    Log.d("PetDebug", article.content);
		    Spanned spanned = Html.fromHtml(article.content,
					new HtmlImageGetter(WebArticleActivity_bak.this, contentView),
					null);
			contentView.setText(spanned);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.share:
        	// Any exception while building or sending the share is caught and ignored, so the
        	// selection still reaches the superclass.
        	try{
        		ShareHelper sHelper = new ShareHelper(this);
        		
        		String imageUrl = "http://mw.petshop.example/upload/other/"+article.image;
        		String girl2 = "http://mw.petshop.example/index.php?cPage=strategy-detail&id="+
        				article.id+"&wxref=mp.weixin.qq.com";
        		
        		String content = this.contentView.getText().toString();
        		// Caps the shared text at its first 1024 characters.
        		if(content.length() > 1024)
        			content = content.substring(0, 1024);
        		sHelper.setContent(article.title, content, imageUrl, girl2);
        		sHelper.share();
        	}catch(Exception e){
        		
        	}
        	break;
        default:
        	break;
        }
        
        return super.onOptionsItemSelected(item);
    }
}

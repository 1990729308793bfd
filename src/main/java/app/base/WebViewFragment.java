/*
 * Shows a content link (EnlaceContenido) inside a WebView. newInstance stores the page, and
 * onViewCreated acts only when one is set. It then configures the WebView, or hands PDF URLs to an
 * external app. It also installs back-key history navigation and a client that sends off-site
 * links to other apps. Finally it loads the URL, shows a progress dialog driven by load progress,
 * reports an analytics event chosen by link type, and sets the bar title for two types. onDestroy
 * destroys the WebView and dismisses the dialog if it is still showing.
 */
package app.base;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.analytics.TrackerHelper;
import app.media.ViewUtils;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.nube.EnlaceContenido;
import es.eltara.metroandroid.views.MetroBar;

import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends BaseMetroFragment {

	/**
	 * Lower-case suffixes, matched by isImageUrl against the lower-cased URL.
	 */
	private static final String[] imageExtensions = {
			".jpg",".jpeg",".png",".gif"
	};
	private EnlaceContenido page;
    /**
     * Created in showProgressDialog and updated by the chrome client's progress callbacks;
     * onDestroy dismisses it.
     */
    ProgressDialog progressDialog;
	private WebView webView;

	private WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				if (request.getUrl().getHost() != null && !(page.getUrl().contains(request.getUrl().getHost()))) {
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No app can open this link, so it is ignored
					}
					// Returning true stops the WebView from loading the link, whether or not an
					// app was found.
					return true; // Handled
				}
				// Let the WebView handle it
				return false;
			}
		};
	}

	private void destroyWebView() {
			if (webView!=null) {
				webView.destroy();
			}

	}

	@Override
	public String getTagEstadistica() {
		return null;
	}

	private void showProgressDialog() {
        if (page != null) {
            progressDialog = new ProgressDialog(metroActivity);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgress(0);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    metroActivity.onBackPressed();
                }
            });

            // Progress style depends on link type: an indeterminate spinner with a loading message
            // for recommended routes, and a horizontal bar for the four listed content types.
            // Other types keep the dialog's default style.
            switch (page.getTipo()) {
                case TRAYECTO_RECOMENDADO:
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setTitle(null);
                    progressDialog.setMessage(metroActivity.getResources().getString(R.string.loading));
                    progressDialog.setIndeterminate(true);
                    break;
                case INFO_METRO:
                case PUBLICIDAD:
                case TIENDA_METRO:
                case NOTICIA:
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    break;
                default:
                    break;
            }
        }
        progressDialog.show();

		webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
				// The activity's progress scale is 0 to 10000, so the WebView's 0 to 100 is
				// multiplied by 100; for example, 45 becomes 4500.
				metroActivity.setProgress(progress * 100);
                progressDialog.setProgress(progress);
                // The dialog closes when loading reaches 100; the isShowing check means it is
                // dismissed only once.
                if(progress == 100 && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

	private void setupWebView(View rootView) {
		webView = (WebView) rootView.findViewById(R.id.webViewPage);

		// The bottom margin follows the system bars' bottom inset, so content stays clear of the
		// navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(webView, (v, insets) -> applyBottomInset(v, insets));

		if (webView != null) {
			// A PDF goes to an external viewer app, and web settings are not applied to it.
			if (isPdfUrl(page.getUrl())) {
				openInBrowser();
			} else {
				configureWebSettings();
			}
		}
	}

	private void configureWebSettings() {
		if (webView != null) {
			// Recommended-route pages use normal caching; every other type clears the cache,
			// including files on disk, before loading.
			if (page.getTipo() == EnlaceContenido.TipoEnlace.TRAYECTO_RECOMENDADO) {
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			} else {
				webView.clearCache(true);
			}

			// Initial scale 1, together with overview mode and a wide viewport, opens the page
			// zoomed out to fit the screen width.
			webView.setInitialScale(1);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setJavaScriptEnabled(true);
		}
	}

	private void openInBrowser() {
		if (page != null) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getUrl())));
		}
	}

	private boolean isImageUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			for (String ext : imageExtensions) {
				// Matching ignores case, so ".JPG" counts, but a URL with a query such as
				// "a.png?x=1" does not.
				if (url.toLowerCase().endsWith(ext)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isPdfUrl(String url) {
		return !TextUtils.isEmpty(url) && url.toLowerCase().endsWith(".pdf");
	}

	// Keeps the view's bottom margin in line with the bottom window inset
	private static WindowInsetsCompat applyBottomInset(View view, WindowInsetsCompat insets) {
		Insets typeInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		// The cast needs the view's parent to give it MarginLayoutParams. The insets are returned
		// unconsumed.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.bottomMargin = typeInsets.bottom;
		view.setLayoutParams(params);
		return insets;
	}

	private void loadContent(WebView webView, String url) {
		// With no view or an empty URL, nothing is loaded.
		if (webView == null || TextUtils.isEmpty(url)) {
			return;
		}

		// 1. PDFs -> Google Viewer
		if (isPdfUrl(url)) {
			// Uri.encode escapes the whole link, so its own query characters stay inside the
			// single url parameter.
			webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url));
			return;
		}

		// 2. Images -> HTML embedding
		if (isImageUrl(url)) {
			String imageHtml = ViewUtils.getImageHtml(url);
			// If the generated HTML is null or empty, the WebView is left blank.
			if (imageHtml != null && imageHtml.length() > 0) {
				webView.loadData(imageHtml, "text/html", null);
			}
			return;
		}

		// 3. Everything else -> Direct load
		webView.loadUrl(url);
	}

	public static WebViewFragment newInstance(EnlaceContenido page) {
		WebViewFragment webViewFragment = new WebViewFragment();
		webViewFragment.setPage(page);
		return webViewFragment;
	}
	
	private void trackPageView() {
		if (page != null) {
			Map<String,String> dimensiones = new HashMap<String,String>();
			dimensiones.put("Url", page.getUrl());
			
			// Each listed type reports its own fixed label pair plus the URL. Types not listed,
			// such as TRAYECTOS_L6, report the generic web-page pair.
			switch (page.getTipo()) {
			case TRAYECTO_RECOMENDADO:
				TrackerHelper.reportEvent(metroActivity.getLocationManager(), 
						"Trayectos_Resultado_Trayecto_Recomendado", 
						"Trayectos",
						page.getUrl());
				break;
			case INFO_METRO:
				TrackerHelper.reportEvent(metroActivity.getLocationManager(), 
						"Informacion_Metro", 
						"Informacion Metro",
						page.getUrl());
				break;
			case PUBLICIDAD:
				TrackerHelper.reportEvent(metroActivity.getLocationManager(), 
						"Publicidad", 
						"Publicidad",
						page.getUrl());
				break;
			case TIENDA_METRO:
				TrackerHelper.reportEvent(metroActivity.getLocationManager(), 
						"Tienda_Metro", 
						"Tienda Metro",
						page.getUrl());
				break;
			case NOTICIA:
				TrackerHelper.reportEvent(metroActivity.getLocationManager(), 
						"Noticia", 
						"Noticias",
						page.getUrl());
				break;
			default:
				TrackerHelper.reportEvent(metroActivity.getLocationManager(), 
						"Pagina_Web", 
						"Pagina_Web",
						page.getUrl());
				break;
			}				
			
		}
	}

	private void setBackKeyHandler() {
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Only key-down events are handled. Back is consumed only when the WebView has
				// history; otherwise false lets the activity handle it.
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					WebView webView = (WebView) view;

					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							if (webView.canGoBack()) {
								webView.goBack();
								return true;
							}
							break;
					}
				}

				return false;
			}
		});
	}

	public void setPage(EnlaceContenido page) {
		this.page = page;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_webview, container, false);
	}

	@Override
	public void onDestroy() {
		destroyWebView();
        if(progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);

		// Without a page the inflated layout is left as it is, and nothing is loaded or tracked.
		if (page != null) {
			setupWebView(rootView);
            setBackKeyHandler();

			// Every branch installs the same kind of client.
			switch (page.getTipo()) {
				case TRAYECTO_RECOMENDADO:
					webView.setWebViewClient(createWebViewClient());
					break;
				case NOTICIA:
				case INFO_METRO:
				case TRAYECTOS_L6:
				case PUBLICIDAD:
				case TIENDA_METRO:
				default:
					webView.setWebViewClient(createWebViewClient());
					break;
			}

			loadContent(webView, page.getUrl());
			showProgressDialog();
			trackPageView();
			
			MetroBar metroBar = (MetroBar) rootView.findViewById(R.id.metroBar);
			// Only these two types get a title, and both have zoom controls turned off, overriding
			// configureWebSettings.
			switch (page.getTipo()) {
			case TRAYECTOS_L6:
				metroBar.setTitle(getResourceString(R.string.line6center));
				webView.getSettings().setBuiltInZoomControls(false);
				break;
			case INFO_METRO:
				metroBar.setTitle(getResourceString(R.string.infometro));
				webView.getSettings().setBuiltInZoomControls(false);
				break;
			case TRAYECTO_RECOMENDADO:
			case NOTICIA:
			case PUBLICIDAD:
			case TIENDA_METRO:
			default:
				break;
			}
		}
	}

}

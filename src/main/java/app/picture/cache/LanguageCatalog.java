package app.picture.cache;

import com.seldezo.client.core.Dispatcher;
import com.seldezo.platform.HttpClient;
import com.seldezo.platform.ServerEndpoints;
import com.seldezo.platform.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Список поддерживаемых языков. Актуальный список загружается с сервера, пока он не получен, используется список по умолчанию.
 */
public class LanguageCatalog
{
	/**
	 * Also serves as the lock for key, loadedAt and changed.
	 */
	final List items = new ArrayList();
	private String key;
	private long loadedAt;
	boolean changed;
	String url;

	/**
	 * Returns a copy, so callers may change it. While nothing is loaded, the defaults are
	 * returned.
	 */
	public List getEntries()
	{
		synchronized (items)
		{
			if (!items.isEmpty())
				return new ArrayList(items);
		}
		return getDefaults();
	}

	public String getUrl()
	{
		return this.url;
	}

	/**
	 * Запрашивает у сервера свежий список языков.
	 * @param languageKey
	 *            текущий язык приложения
	 * @param dispatcher
	 *            обработчик потоков
	 * @param action
	 *            действие, выполняемое после завершения загрузки
	 */
	public void load(String languageKey, Dispatcher dispatcher, Runnable action)
	{
		synchronized (items)
		{
			// The language match ignores case, and a null key is read as "". A different language
			// always sends a new request and sets changed.
			if (!((key == null ? "" : key).equalsIgnoreCase(languageKey)))
				changed = true;
			else if (items.isEmpty() && (loadedAt > 0) && ((loadedAt + 60000) > TimeUtils.getElapsedMillis()))
			{
				Dispatcher.dispatch(action, dispatcher);
				return;
			}

			key = languageKey;
			// Stamped when the request starts, not when it completes; the one-minute throttle
			// above relies on this.
			loadedAt = TimeUtils.getElapsedMillis();

			HttpClient request = new HttpClient();
			request.setListener(new LanguageListCallback(this, languageKey, action, dispatcher));
			request.getAsync(ServerEndpoints.getLanguagesUrl(languageKey), null, true, true, null);
		}
	}

	/**
	 * Проверяет актуальность данных для языка.
	 * @param languageKey
	 *            язык, для которого требуется проверить данные
	 */
	public boolean isCurrent(String languageKey)
	{
		synchronized (items)
		{
			// Case-sensitive, unlike the match in load.
			return (languageKey == null ? "" : languageKey).equals(key == null ? "" : key) && (changed || !items.isEmpty());
		}
	}

	/**
	 * Возвращает true, если данные не загружались или старее 15 минут.
	 */
	public boolean isStale()
	{
		// A value under 1 means never requested. 900000 ms is 15 minutes, counted from the start
		// of the request.
		return (loadedAt < 1) || ((loadedAt + 900000) <= TimeUtils.getElapsedMillis());
	}

	/**
	 * Возвращает список языков по умолчанию.
	 */
	public static List getDefaults()
	{
		// A fresh list on each call, so changes made by callers do not reach LANGUAGES.
		List items = new ArrayList(LANGUAGES.length);
		Collections.addAll(items, LANGUAGES);
		return items;
	}

	private static final Language[] LANGUAGES = new Language[] { new Language("en", null), new Language("ru", null), // Русский
			new Language("fr", null), // французский
			new Language("de", null), // немецкий
			new Language("ja", null), // японский
			new Language("nl", null), // голландский
			new Language("it", null), // итальянский
			new Language("es", null), // испанский
			new Language("pt", null), // португальский
			new Language("da", null), // датский
			new Language("fi", null), // финский
			new Language("no", null), // норвежский
			new Language("sv", null), // шведский
			new Language("ko", null), // корейский
			new Language("zh", null), // китайский
			new Language("pl", null), // польский
			new Language("tr", null), // турецкий
			new Language("uk", null), // украинский
			new Language("ar", null), // арабский
			new Language("hr", null), // хорватский
			new Language("cs", null), // чешский
			new Language("el", null), // греческий
			new Language("he", null), // иврит
			new Language("ro", null), // румынский
			new Language("sk", null), // словацкий
			new Language("th", null), // тайский
			new Language("id", null), // индонезийский
			new Language("ms", null), // малайский
			new Language("ca", null), // каталанский
			new Language("hu", null), // венгерский
			new Language("vi", null), // вьетнамский
			new Language("bg", null), };
}

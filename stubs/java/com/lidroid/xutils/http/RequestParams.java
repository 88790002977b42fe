// Replacement for xUtils 2.x (not served): the body, query and file parameters of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	public final List<String[]> body = new ArrayList<String[]>();
	public final List<String[]> query = new ArrayList<String[]>();
	public final List<Object[]> files = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		body.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		files.add(new Object[] { name, file });
	}

	public void addQueryStringParameter(String name, String value) {
		query.add(new String[] { name, value });
	}
}

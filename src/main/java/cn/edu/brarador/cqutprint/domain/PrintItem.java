package cn.edu.brarador.cqutprint.domain;

/**
 * One uploaded file in the older file list, filled from the server's JSON by member name.
 */
public class PrintItem {
	private String filename;
	private String filepath;
	private int filenumber;
	private String paymoney;
	private String uploadtime;

	public String getFilename() {
		return filename;
	}

	public String getFilepath() {
		return filepath;
	}

	public int getFilenumber() {
		return filenumber;
	}

	public String getPaymoney() {
		return paymoney;
	}

	public String getUploadtime() {
		return uploadtime;
	}
}

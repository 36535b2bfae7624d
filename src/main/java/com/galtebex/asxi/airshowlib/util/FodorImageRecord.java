/*
 * Holds an image file name paired with its caption; the no-argument constructor starts both as
 * empty strings, and each setter replaces one independently.
 */
package com.galtebex.asxi.airshowlib.util;

public class FodorImageRecord
{
	//data members
	private String m_imageFileName;
	private String m_imageCaption;

	public FodorImageRecord()
	{
		m_imageFileName = "";
		m_imageCaption = "";
	}

	public FodorImageRecord( String a_fileName, String a_caption )
	{
		m_imageFileName = a_fileName;
		m_imageCaption = a_caption;
	}

	public String GetFileName()
	{
		return m_imageFileName;
	}

	public void SetFileName( String a_fileName )
	{
		m_imageFileName = a_fileName;
	}

	public String GetCaption()
	{
		return m_imageCaption;
	}

	public void SetCaption( String a_caption )
	{
		m_imageCaption = a_caption;
	}
}

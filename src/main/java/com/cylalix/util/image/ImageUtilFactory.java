package com.cylalix.util.image;

import android.graphics.Bitmap;
import android.graphics.Color;

/*
 * 图片转换：位图转单色(1位) BMP 文件数据，供打印
 */
public class ImageUtilFactory {

	private static final ImageParser PARSER = new ImageParser();

	public static ImageParser getImageParser() {
		return PARSER;
	}

	public static class ImageParser {

		/** 亮度低于一半的像素为黑(位 0)，行自下而上，每行补齐 4 字节 */
		public byte[] imageToMonochromeBMP(Bitmap bitmap) {
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			int rowSize = (w + 31) / 32 * 4;
			int size = 62 + rowSize * h;
			byte[] bmp = new byte[size];
			bmp[0] = 'B';
			bmp[1] = 'M';
			putInt(bmp, 2, size);
			putInt(bmp, 10, 62);
			putInt(bmp, 14, 40);
			putInt(bmp, 18, w);
			putInt(bmp, 22, h);
			bmp[26] = 1;
			bmp[28] = 1;
			putInt(bmp, 34, rowSize * h);
			putInt(bmp, 46, 2);
			putInt(bmp, 58, 0xFFFFFF);
			for (int y = 0; y < h; y++) {
				int row = 62 + (h - 1 - y) * rowSize;
				for (int x = 0; x < w; x++) {
					int c = bitmap.getPixel(x, y);
					if (Color.red(c) + Color.green(c) + Color.blue(c) >= 384 || Color.alpha(c) < 128) {
						bmp[row + x / 8] |= 0x80 >> (x % 8);
					}
				}
			}
			return bmp;
		}

		private static void putInt(byte[] b, int off, int v) {
			for (int i = 0; i < 4; i++) {
				b[off + i] = (byte) (v >> (8 * i));
			}
		}
	}
}

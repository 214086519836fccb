package travel.itours.obs;

//zipから展開したファイル
public class OpendZipEntry {
	public String fileName;		//zip内のファイル名
	public String filePath;		//展開先のパス
}

package ds.operator.schedule.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.AbstractListModel;

/**
 * レポート項目モデルクラス。
 */
final class IndexListModel
    extends AbstractListModel
{
    /** 項目のインデックスのリスト。 */
    private ArrayList indices = new ArrayList();

    /**
     * コンストラクタ
     *
     */
    public IndexListModel( int[] indices ) {
        int limit = indices.length;
        for( int i = 0 ; i < limit ; i++ ) this.indices.add( indices[i] );
    }

    /**
     * 指定された位置にある index のモデル要件を返します
     *
     * @param index 要素の位置
     * @return 明示された index に対するモデル要件項目
     */
    @Override
    public final Object getElementAt( int index ) {
        // The stored value must be a valid position in ReportItems.labels. The list shows that
        // label, not the number.
        Integer i = (Integer)indices.get( index );
        return ReportItems.labels[i.intValue()];
    }

    /**
     * モデルの長さを返します
     *
     * @return モデル長の単位
     */
    @Override
    public final int getSize() {
        return indices.size();
    }

    /**
     * このモデルの意味する内容を追加します。
     *
     * @param index このモデルの追加要素
     */
    public final void addIndex(int index) {
        // Appends at the end and reports that single row, e.g. the third add reports the interval
        // 2..2.
        indices.add( index );
        fireIntervalAdded( this, indices.size() - 1, indices.size() - 1 );
    }

    /**
     * 指定されたインデックス値を持つ項目を削除します。
     *
     * @param value インデックス値
     */
    public final void removeValue( int value ) {
        // Removes only the first entry equal to value. Nothing happens if the value is absent.
        Integer i = null;
        for( int index = 0 ; index < indices.size() ; index++ ) {
            i = (Integer)indices.get( index );
            if( i.intValue() == value ) {
                removeAt( index );
                break;
            }
        }
    }

    /**
     * 指定された位置にある項目を削除します。
     * @param index 要素の位置
     */
    private void removeAt( int index ) {
        indices.remove( index );
        fireIntervalRemoved( this, index, index );
    }

    /**
     * 指定された位置にあるインデックス値を返します。
     * @param index 要素の位置
     * @return int
     */
    public final int indexAt( int index ) {
        Integer i = (Integer)indices.get( index );
        return i.intValue();
    }

    /**
     * Orders the stored indices in ascending numeric order and reports the whole list changed.
     */
    public final void sortItems() {
        Collections.sort( indices, new Comparator() {
            @Override
            public int compare( Object o1, Object o2 ) {
                Integer i1 = (Integer)o1;
                Integer i2 = (Integer)o2;
                return i1.compareTo( i2 );
            }
        } );
        fireContentsChanged( this, 0, indices.size() - 1 );
    }
}

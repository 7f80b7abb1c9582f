/*
 * Shows a resizable, read-only dialog with the details of one transaction line, which the
 * constructor reloads by id through the service layer. createDialogArea always builds the
 * base-info group. It then adds up to three more groups (purchase detail table, dining info, and
 * either a takeout or a reservation order group) depending on the record's fields, setting a flag
 * for each one it builds. initValues runs last and reads those flags so it only fills widgets that
 * exist; the flags and widget fields must stay in step. The takeout and reservation groups can
 * also carry an SMS button, which opens SMSSimpleDialog with a prepared message.
 */
package com.veldanex.transactiondetail.dialog;

import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.DiningPlace;
import com.veldanex.server.po.DiningSale;
import com.veldanex.server.po.DiningTable;
import com.veldanex.server.po.ReservationInfo;
import com.veldanex.server.po.StaffInfo;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.provider.ArrayListTableLabelProvider;
import com.veldanex.server.service.CftDiningSaleService;
import com.veldanex.server.service.CftDiningTableService;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.CftReservationService;
import com.veldanex.server.service.CftTransLineService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.CftConstants;
import com.veldanex.server.util.DateUtil;
import com.veldanex.server.util.TransLineUtil;
import com.veldanex.transactiondetail.provider.ContentProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * 交易明细详情面板
 */

public class TransLineDetailDialog extends CMDialog {

    /**
     * Assigned in the constructor from transLineService.getById using only the caller's id, so
     * every displayed value comes from that lookup rather than from the object passed in.
     */
    private TransLine transLine;

    /**
     * Looked up once from the ServiceFactory singleton in the constructor, together with the five
     * services below. Those services are used both while building the dialog and from the SMS
     * button listeners.
     */
    private ServiceFactory serviceFactory;

    private CftDiningSaleService diningSaleService;

    private CftProductService productService;

    private CftReservationService reservationService;

    private CftTransLineService transLineService;

    private CftDiningTableService diningTableService;

    private Composite container;

    /**
     * Base-info fields are created unconditionally in createDialogArea, so initValues sets them
     * without null checks.
     */
    private Text cardNumText;

    private Text transTypeText;

    private Text orgTransAmtText;

    private Text transAmtText;

    private Text costRewardsText;

    private Text acquireRewardsText;

    private Text transTimeText;

    private Text transStatusText;

    private Text alreadyPayAmtText;

    /**
     * Created only when showDetail becomes true; otherwise this and the table field stay null.
     */
    private TableViewer tableViewer;

    private Table table;

    // 就餐信息

    private Text diningPlaceText;

    /**
     * The dining widgets exist only when the dining group is built, which is tracked by
     * showDining.
     */
    private Text diningTableText;

    private Text diningCustomerNumText;

    private Text diningStartTimeText;

    // 外卖订单

    private Text onlineOrderNoText;

    /**
     * The takeout widgets are created only when the order type is "1"; otherwise they stay null
     * and initValues skips them through isTakeoutOrder.
     */
    private Text onlineOrderTypeText;

    private Text onlineCustomerNameText;

    private Text onlineCustomerTelText;

    private Text onlineCustomerAddressText;

    private Text onlineOrderStatusText;

    private Text onlineStaffText;

    private Button onlinePrepareBtn;

    private Text onlineOrderPayStatusText;

    private Text onlineDeliveryText;

    // 订座订单

    private Text reservationOrderNoText;

    /**
     * The reservation widgets are created only when the order type is "2"; isReservationOrder
     * guards their use in initValues.
     */
    private Text reservationOrderTypeText;

    private Text reservationCustomerNameText;

    private Text reservationCustomerTelText;

    private Text reservationCustomerNumText;

    private Text reservationDiningTimeText;

    private Text reservationTableConditionText;

    private Text reservationTableText;

    private Text reservationCreateTimeText;

    private Text reservationStatusText;

    private Text reservationPayStatusText;

    /**
     * Stays null unless the named bundle is installed. It is created hidden, and initValues shows
     * it only for reservation status "0".
     */
    private Button reservationSmsBtn;

    /**
     * Stays null unless the named bundle is installed, and is created hidden.
     */
    private Button takeoutSmsBtn;

    /**
     * Set by createDialogArea when both the bought-commodity id string and the count string are
     * non-empty; it tells initValues the detail table exists.
     */
    private boolean showDetail;

    /**
     * Set only when the dining-sale id is non-empty and the sale lookup returned a record.
     */
    private boolean showDining;

    /**
     * Set when the order type is "1"; it and isReservationOrder cannot both become true because
     * they test the same value against different literals.
     */
    private boolean isTakeoutOrder;

    private boolean isReservationOrder;

    /**
     * Adds SWT.RESIZE to the inherited shell style so the user can enlarge the dialog. It then
     * resolves the services and reloads the record. Only getId() is read from the argument, so the
     * argument must be non-null. All four flags start false and are set only during
     * createDialogArea.
     */
    public TransLineDetailDialog(Shell parent, TransLine transLine) {
        super(parent);
        setShellStyle(getShellStyle() | SWT.RESIZE);// 可拉伸

        serviceFactory = ServiceFactory.getInstance();
        diningSaleService = serviceFactory.getDiningSaleService();
        productService = serviceFactory.getCftProductService();
        reservationService = serviceFactory.getReservationService();
        transLineService = serviceFactory.getCftTransLineService();
        diningTableService = serviceFactory.getDiningTableService();

        // After this line the caller's object is no longer referenced; edits the caller made but
        // did not store will not appear.
        this.transLine = transLineService.getById(transLine.getId());
        showDetail = false;
        showDining = false;
        isTakeoutOrder = false;
        isReservationOrder = false;
    }

    /**
     * Builds the groups top to bottom in a one-column grid: base info, then detail, dining,
     * takeout and reservation. Each optional group sets its flag as it is built. initValues is
     * called only after every widget exists, because it writes straight into those fields.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        this.container = (Composite) super.createDialogArea(parent);

        this.container.getShell().setText("交易明细详情");
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        this.container.setLayout(gridLayout);

        final Group baseInfoGroup = new Group(this.container, SWT.NONE);
        baseInfoGroup.setText("基础信息");
        baseInfoGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Six columns hold three label/text pairs per grid row. GridLayout wraps purely by
        // creation order, so the "line" comments below are not the real rows. Trace: row 1 is card
        // number, type and status; row 2 is the three amounts; row 3 is the two reward pairs plus
        // the transaction-time pair, which fills the last two cells.
        GridLayout baseInfoLayout = new GridLayout(6, false);
        baseInfoGroup.setLayout(baseInfoLayout);

        // line 1
        Label cardNumLable = new Label(baseInfoGroup, SWT.NONE);
        cardNumLable.setText("交易卡号");

        this.cardNumText = new Text(baseInfoGroup, SWT.BORDER);
        this.cardNumText.setEditable(false);
        // FILL_BOTH lets each text stretch in both directions when the resizable dialog grows.
        this.cardNumText.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label tranTypeLabel = new Label(baseInfoGroup, SWT.NONE);
        tranTypeLabel.setText("交易类型");

        this.transTypeText = new Text(baseInfoGroup, SWT.BORDER);
        this.transTypeText.setEditable(false);
        this.transTypeText.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label transStatusLabel = new Label(baseInfoGroup, SWT.NONE);
        transStatusLabel.setText("交易状态");

        this.transStatusText = new Text(baseInfoGroup, SWT.BORDER);
        this.transStatusText.setEditable(false);
        this.transStatusText.setLayoutData(new GridData(GridData.FILL_BOTH));

        // line 2
        Label orgTransAmtLabel = new Label(baseInfoGroup, SWT.NONE);
        orgTransAmtLabel.setText("原交易金额");

        this.orgTransAmtText = new Text(baseInfoGroup, SWT.BORDER);
        this.orgTransAmtText.setEditable(false);
        this.orgTransAmtText.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label transAmtLabel = new Label(baseInfoGroup, SWT.NONE);
        transAmtLabel.setText("交易金额");

        this.transAmtText = new Text(baseInfoGroup, SWT.BORDER);
        this.transAmtText.setEditable(false);
        this.transAmtText.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label alreadyPayAmtLabel = new Label(baseInfoGroup, SWT.NONE);
        alreadyPayAmtLabel.setText("已支付金额");

        this.alreadyPayAmtText = new Text(baseInfoGroup, SWT.BORDER);
        this.alreadyPayAmtText.setEditable(false);
        this.alreadyPayAmtText.setLayoutData(new GridData(GridData.FILL_BOTH));

        // line 3
        Label costRewardsLabel = new Label(baseInfoGroup, SWT.NONE);
        costRewardsLabel.setText("使用积分");

        this.costRewardsText = new Text(baseInfoGroup, SWT.BORDER);
        this.costRewardsText.setEditable(false);
        this.costRewardsText.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label acquireRewardsLabel = new Label(baseInfoGroup, SWT.NONE);
        acquireRewardsLabel.setText("获得积分");

        this.acquireRewardsText = new Text(baseInfoGroup, SWT.BORDER);
        this.acquireRewardsText.setEditable(false);
        this.acquireRewardsText.setLayoutData(new GridData(GridData.FILL_BOTH));

        // line 4
        Label transTimeLabel = new Label(baseInfoGroup, SWT.NONE);
        // With only four cells used by the reward pairs, this label and its text take cells five
        // and six of the same grid row.
        transTimeLabel.setText("交易时间");

        this.transTimeText = new Text(baseInfoGroup, SWT.BORDER);
        this.transTimeText.setEditable(false);
        this.transTimeText.setLayoutData(new GridData(GridData.FILL_BOTH));

        // line 5 列表信息
        if (StringUtils.isNotEmpty(transLine.getBuyCommId())
                && StringUtils.isNotEmpty(transLine.getBuyCommCount())) {
            // The group and table are built whenever both strings are non-empty, even if no id
            // later resolves to a product; in that case the table simply has no rows.
            showDetail = true;

            final Group detailGroup = new Group(this.container, SWT.NONE);
            detailGroup.setText("消费明细");
            GridData detailGroupGD = new GridData(GridData.FILL_BOTH);
            // heightHint gives the table a preferred height of 180 pixels, so the area stays the
            // same height however many rows are loaded.
            detailGroupGD.heightHint = 180;
            detailGroup.setLayoutData(detailGroupGD);

            GridLayout detailGridLayout = new GridLayout(1, false);
            detailGroup.setLayout(detailGridLayout);

            // FULL_SELECTION highlights the whole row, and MULTI allows several rows to be
            // selected at once.
            tableViewer = new TableViewer(detailGroup, SWT.FULL_SELECTION | SWT.BORDER
                    | SWT.MULTI);

            table = tableViewer.getTable();
            table.setLinesVisible(true);
            table.setHeaderVisible(true);
            table.setLayoutData(new GridData(GridData.FILL_BOTH));

            /**
             * Columns match the String[] rows built in initValues():
             * {commId, name, price, buyCount, unit name}
             */

            new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
            new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 150, "商品名称");
            new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "商品价格");
            new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "购买数量");
            new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "数量单位");

            // No input is set here. initValues later supplies a List<String[]>, and this provider
            // pair turns each array into a row.
            tableViewer.setLabelProvider(new ArrayListTableLabelProvider());
            tableViewer.setContentProvider(new ContentProvider());
        }

        // 就餐相关信息
        String diningSaleId = transLine.getDiningSaleId();

        // showDining is set only after this lookup returns a record. initValues repeats the lookup
        // and dereferences the sale's table and place without null checks.
        if (StringUtils.isNotEmpty(diningSaleId)
                && diningSaleService.getDiningSaleById(diningSaleId) != null) {
            showDining = true;
            Group diningGroup = new Group(this.container, SWT.NONE);
            diningGroup.setText("就餐信息");
            diningGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
            // Four columns give two pairs per row, so the four dining pairs form two rows: place
            // with table, then customer count with start time.
            GridLayout diningInfoLayout = new GridLayout(4, false);
            diningGroup.setLayout(diningInfoLayout);

            // The dining text fields after the first take copies of this GridData: a layout caches
            // sizes in it.
            GridData diningInfoGD = new GridData(GridData.FILL_HORIZONTAL);

            Label diningPlaceLabel = new Label(diningGroup, SWT.NONE);
            diningPlaceLabel.setText("就餐位置");
            diningPlaceText = new Text(diningGroup, SWT.BORDER);
            diningPlaceText.setEditable(false);
            diningPlaceText.setLayoutData(diningInfoGD);

            Label diningTableLabel = new Label(diningGroup, SWT.NONE);
            diningTableLabel.setText("餐桌名称");
            diningTableText = new Text(diningGroup, SWT.BORDER);
            diningTableText.setEditable(false);
            diningTableText.setLayoutData(GridDataFactory.copyData(diningInfoGD));

            Label diningCustomerNumLabel = new Label(diningGroup, SWT.NONE);
            diningCustomerNumLabel.setText("顾客人数");
            diningCustomerNumText = new Text(diningGroup, SWT.BORDER);
            diningCustomerNumText.setEditable(false);
            diningCustomerNumText.setLayoutData(GridDataFactory.copyData(diningInfoGD));

            Label diningStartTimeLabel = new Label(diningGroup, SWT.NONE);
            diningStartTimeLabel.setText("就餐开始时间");
            diningStartTimeText = new Text(diningGroup, SWT.BORDER);
            diningStartTimeText.setEditable(false);
            diningStartTimeText.setLayoutData(GridDataFactory.copyData(diningInfoGD));
        }

        // order line
        if ("1".equals(transLine.getOrderType())) {
            // Order type "1" selects this takeout group and "2" selects the reservation group
            // below; any other value builds neither.
            isTakeoutOrder = true;
            Group onlineGroup = new Group(this.container, SWT.NONE);
            onlineGroup.setText("外卖订单");
            onlineGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
            // Six columns again. The fourth pair spills over, so row 1 holds order number, type
            // and status, and row 2 holds pay status, customer name and phone.
            GridLayout onlineLayout = new GridLayout(6, false);
            onlineGroup.setLayout(onlineLayout);

            // line 1
            Label onlineOrderNoLabel = new Label(onlineGroup, SWT.NONE);
            onlineOrderNoLabel.setText("订单号");
            onlineOrderNoText = new Text(onlineGroup, SWT.BORDER);
            onlineOrderNoText.setEditable(false);
            onlineOrderNoText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            Label onlineOrderTypeLabel = new Label(onlineGroup, SWT.NONE);
            onlineOrderTypeLabel.setText("外卖订餐");
            onlineOrderTypeText = new Text(onlineGroup, SWT.BORDER);
            onlineOrderTypeText.setEditable(false);
            onlineOrderTypeText.setLayoutData(new GridData(GridData.FILL_BOTH));

            Label onlineOrderStatusLabel = new Label(onlineGroup, SWT.NONE);
            onlineOrderStatusLabel.setText("订单状态");
            onlineOrderStatusText = new Text(onlineGroup, SWT.BORDER);
            onlineOrderStatusText.setEditable(false);
            onlineOrderStatusText.setLayoutData(new GridData(GridData.FILL_BOTH));

            Label onlineOrderPayStatusLabel = new Label(onlineGroup, SWT.NONE);
            onlineOrderPayStatusLabel.setText("支付状态");
            onlineOrderPayStatusText = new Text(onlineGroup, SWT.BORDER);
            onlineOrderPayStatusText.setEditable(false);
            onlineOrderPayStatusText.setLayoutData(new GridData(GridData.FILL_BOTH));

            // line 2
            Label onlineCustomerNameLabel = new Label(onlineGroup, SWT.NONE);
            onlineCustomerNameLabel.setText("客人姓名");
            onlineCustomerNameText = new Text(onlineGroup, SWT.BORDER);
            onlineCustomerNameText.setEditable(false);
            onlineCustomerNameText.setLayoutData(new GridData(GridData.FILL_BOTH));

            Label onlineCustomerTelLabel = new Label(onlineGroup, SWT.NONE);
            onlineCustomerTelLabel.setText("客人电话");
            onlineCustomerTelText = new Text(onlineGroup, SWT.BORDER);
            onlineCustomerTelText.setEditable(false);
            onlineCustomerTelText.setLayoutData(new GridData(GridData.FILL_BOTH));

            Label onlineCustomerAddressLabel = new Label(onlineGroup, SWT.NONE);
            onlineCustomerAddressLabel.setText("客人地址");
            onlineCustomerAddressText = new Text(onlineGroup, SWT.BORDER);
            onlineCustomerAddressText.setEditable(false);
            GridData online3GD = new GridData(GridData.FILL_HORIZONTAL);
            online3GD.horizontalSpan = 5;
            // The address label plus a text spanning five columns fills one complete six-column
            // row.
            onlineCustomerAddressText.setLayoutData(online3GD);

            // line 3
            Label onlineDeliveryLabel = new Label(onlineGroup, SWT.NONE);
            onlineDeliveryLabel.setText("送餐时间");
            onlineDeliveryText = new Text(onlineGroup, SWT.BORDER);
            onlineDeliveryText.setEditable(false);
            onlineDeliveryText.setLayoutData(new GridData(GridData.FILL_BOTH));

            Label onlineStaffLabel = new Label(onlineGroup, SWT.NONE);
            onlineStaffLabel.setText("送餐员");
            onlineStaffText = new Text(onlineGroup, SWT.BORDER);
            onlineStaffText.setEditable(false);
            onlineStaffText.setLayoutData(new GridData(GridData.FILL_BOTH));

            // 准备按钮
            onlinePrepareBtn = new Button(onlineGroup, SWT.NONE);
            // The delivery and staff pairs use four cells, leaving two. A control spanning four
            // columns does not fit there, so GridLayout moves this button to the next row.
            onlinePrepareBtn.setText("准备");
            GridData online4GD = new GridData(GridData.FILL_HORIZONTAL);
            online4GD.horizontalSpan = 4;
            onlinePrepareBtn.setLayoutData(online4GD);
            // Hidden controls still keep their grid cell because their GridData does not set
            // exclude, so the button's row still takes space.
            onlinePrepareBtn.setVisible(false);
            
            // Platform.getBundle returns null when no bundle with this symbolic name is installed;
            // in that case takeoutSmsBtn stays null.
            if (Platform.getBundle("cftcard.im") != null) {
            	takeoutSmsBtn = new CMButton(onlineGroup, SWT.NONE, "发送确认受理短信", 120, 25);
            	// The cast assumes the CMButton constructor already installed a GridData. Spanning
            	// all six columns with CENTER alignment gives the button its own row, centred.
            	GridData takeoutSmsBtnGD = (GridData) takeoutSmsBtn.getLayoutData();
            	takeoutSmsBtnGD.horizontalAlignment = SWT.CENTER;
            	takeoutSmsBtnGD.horizontalSpan = 6;
            	takeoutSmsBtn.setLayoutData(takeoutSmsBtnGD);
            	
            	takeoutSmsBtn.addSelectionListener(new SelectionAdapter() {
            		
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                    	// The listener reads contact data from transLine at click time, so the
                    	// message uses the record as loaded in the constructor.
                    	sendTakeoutSms2Customer();
                    }
                });
            	
            	// Created hidden.
            	takeoutSmsBtn.setVisible(false);
            }
        }

        if ("2".equals(transLine.getOrderType())) {
            isReservationOrder = true;
            Group reservationGroup = new Group(this.container, SWT.NONE);
            reservationGroup.setText("订座订单");
            reservationGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
            // Grid trace: row 1 is order number, type and status; row 2 is name, phone and
            // customer count; row 3 is the condition label, its 3-span text and the pay-status
            // pair (1+3+2 cells); row 4 is the table label with a 5-span text; row 5 is the date
            // composite spanning all six columns.
            GridLayout reservationLayout = new GridLayout(6, false);
            reservationGroup.setLayout(reservationLayout);

            // line 1
            Label reservationOrderNoLabel = new Label(reservationGroup, SWT.NONE);
            reservationOrderNoLabel.setText("订单号");
            reservationOrderNoText = new Text(reservationGroup, SWT.BORDER);
            reservationOrderNoText.setEditable(false);
            reservationOrderNoText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            Label reservationOrderTypeLabel = new Label(reservationGroup, SWT.NONE);
            reservationOrderTypeLabel.setText("预订座位");
            reservationOrderTypeText = new Text(reservationGroup, SWT.BORDER);
            reservationOrderTypeText.setEditable(false);
            reservationOrderTypeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            Label reservationStatusLabel = new Label(reservationGroup, SWT.NONE);
            reservationStatusLabel.setText("预订状态");
            reservationStatusText = new Text(reservationGroup, SWT.BORDER);
            reservationStatusText.setEditable(false);
            reservationStatusText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            // line 2
            Label reservationCustomerNameLabel = new Label(reservationGroup, SWT.NONE);
            reservationCustomerNameLabel.setText("客人姓名");
            reservationCustomerNameText = new Text(reservationGroup, SWT.BORDER);
            reservationCustomerNameText.setEditable(false);
            reservationCustomerNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            Label reservationCustomerTelLabel = new Label(reservationGroup, SWT.NONE);
            reservationCustomerTelLabel.setText("客人电话");
            reservationCustomerTelText = new Text(reservationGroup, SWT.BORDER);
            reservationCustomerTelText.setEditable(false);
            reservationCustomerTelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            Label reservationCustomerNumLabel = new Label(reservationGroup, SWT.NONE);
            reservationCustomerNumLabel.setText("客人数量");
            reservationCustomerNumText = new Text(reservationGroup, SWT.BORDER);
            reservationCustomerNumText.setEditable(false);
            reservationCustomerNumText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            // line 3
            Label reservationTableConditionLabel = new Label(reservationGroup, SWT.NONE);
            reservationTableConditionLabel.setText("就餐环境要求");
            reservationTableConditionText = new Text(reservationGroup, SWT.BORDER);
            reservationTableConditionText.setEditable(false);
            GridData reservation3GD = new GridData(GridData.FILL_HORIZONTAL);
            reservation3GD.horizontalSpan = 3;
            reservationTableConditionText.setLayoutData(reservation3GD);

            Label reservationPayStatusLabel = new Label(reservationGroup, SWT.NONE);
            reservationPayStatusLabel.setText("支付状态");
            reservationPayStatusText = new Text(reservationGroup, SWT.BORDER);
            reservationPayStatusText.setEditable(false);
            reservationPayStatusText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            // line 4
            Label reservationTableLabel = new Label(reservationGroup, SWT.NONE);
            reservationTableLabel.setText("指定餐桌");
            reservationTableText = new Text(reservationGroup, SWT.BORDER);
            reservationTableText.setEditable(false);
            GridData reservation5GD = new GridData(GridData.FILL_HORIZONTAL);
            reservation5GD.horizontalSpan = 5;
            reservationTableText.setLayoutData(reservation5GD);

            // line 5
            Composite reservationDateComposite = new Composite(reservationGroup, SWT.NONE);
            // A nested four-column composite keeps the two time pairs on one row, independent of
            // the outer six-column grid.
            reservationDateComposite.setLayout(new GridLayout(4, false));

            GridData reservationDateCompositeGD = new GridData(GridData.FILL_HORIZONTAL);
            reservationDateCompositeGD.horizontalSpan = 6;
            reservationDateComposite.setLayoutData(reservationDateCompositeGD);

            Label reservationDiningTimeLabel = new Label(reservationDateComposite, SWT.NONE);
            reservationDiningTimeLabel.setText("预计就餐时间");
            reservationDiningTimeText = new Text(reservationDateComposite, SWT.BORDER);
            reservationDiningTimeText.setEditable(false);
            reservationDiningTimeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            Label reservationCreateTimeLabel = new Label(reservationDateComposite, SWT.NONE);
            reservationCreateTimeLabel.setText("下单时间");
            reservationCreateTimeText = new Text(reservationDateComposite, SWT.BORDER);
            reservationCreateTimeText.setEditable(false);
            reservationCreateTimeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            if (Platform.getBundle("cftcard.im") != null) {
	            // Created only when the named bundle is present, otherwise null. This is why
	            // initValues checks for null before showing it.
	            reservationSmsBtn = new CMButton(reservationGroup, SWT.NONE, "发送确认受理短信", 120, 25);
	            GridData reservationSmsBtnGD = (GridData) reservationSmsBtn.getLayoutData();
	            reservationSmsBtnGD.horizontalAlignment = GridData.CENTER;
	            reservationSmsBtnGD.horizontalSpan = 6;
	            reservationSmsBtn.setLayoutData(reservationSmsBtnGD);
				            
	            reservationSmsBtn.addSelectionListener(new SelectionAdapter() {
	            	
	                @Override
	                public void widgetSelected(SelectionEvent e) {
	                    sendReservationSms2Customer();
	                }
	            });
	            // Kept hidden here; initValues makes it visible when the reservation status code
	            // is "0".
	            reservationSmsBtn.setVisible(false);
            }
        }

        // Must come after every optional group is built, since initValues writes directly to
        // fields that are null until their group is created.
        initValues();

        return container;
    }

    /**
     * init values
     */
    private void initValues() {
        // Fills the base fields first, then each optional section guarded by the flag
        // createDialogArea set. A null card number shows empty, and null original or transaction
        // amounts show "0".
        cardNumText.setText(transLine.getCardNum() == null ? "" : transLine.getCardNum());
        transTypeText.setText(CftMessageType.getTypeNameByCode(transLine.getTransCode()));
        orgTransAmtText.setText(transLine.getOrgPrice() != null ? transLine.getOrgPrice()
                .toString() : "0");
        transAmtText.setText(transLine.getTransAmt() != null ? transLine.getTransAmt().toString()
                : "0");
        // String concatenation turns the reward values into text whatever their declared type.
        costRewardsText.setText(transLine.getCostRewards() + "");
        acquireRewardsText.setText(transLine.getAcquireRewards() + "");
        transTimeText.setText(DateUtil.getDefaultDateFormat(transLine.getTransTime()));
        transStatusText.setText(TransLineUtil.getTransStatusByCode(transLine.getStatus()));
        // Rounds the paid amount to two decimals away from zero, so 12.341 shows as "12.35". When
        // the amount is null the field stays empty rather than showing "0" like the other amounts.
        if (transLine.getHavePayAmt() != null) {
            alreadyPayAmtText.setText(transLine.getHavePayAmt().setScale(2, BigDecimal.ROUND_UP)
                    .toString());
        }

        if (showDetail) {
            // Ids and counts are parallel ';'-separated lists: ids "a;b" with counts "2;1" give
            // one row for a with 2 and one for b with 1. String.split drops trailing empty parts,
            // so "a;b;" yields two ids. If the two lengths differ, setInput is never called and
            // the table stays empty.
            String[] buyCommIds = transLine.getBuyCommId().split(";");
            String[] buyCommCounts = transLine.getBuyCommCount().split(";");

            List<String[]> tableData = new ArrayList<String[]>();

            if (buyCommIds != null && buyCommIds.length > 0
                    && buyCommIds.length == buyCommCounts.length) {
                for (int i = 0; i < buyCommIds.length; i++) {
                    String commId = buyCommIds[i];
                    Commondity comm = productService.getCommById(commId);
                    // Ids with no matching product are skipped, so the table can have fewer rows
                    // than ids. Index i still pairs each kept id with its own count.
                    if (comm != null) {
                        String buyCount = buyCommCounts[i];
                        // The array order must match the column order. The unit falls back to "个"
                        // when the product has no unit.
                        tableData.add(new String[] { commId, comm.getName(),
                                comm.getPrice().toString(), buyCount,
                                comm.getCommondityUnit() == null ? "个" : comm.getCommondityUnit().getName() });
                    }

                }
                tableViewer.setInput(tableData);
            }
        }

        if (showDining) {
            // A second lookup of the same sale. The table and place are dereferenced directly, so
            // the sale must have a table and the table a place.
            DiningSale diningSale = diningSaleService.getDiningSaleById(transLine.getDiningSaleId());
            DiningTable diningTable = diningSale.getDiningTable();
            DiningPlace diningPlace = diningTable.getDiningPlace();
            diningPlaceText.setText(diningPlace.getName());
            diningTableText.setText(diningTable.getName());
            diningCustomerNumText.setText(diningSale.getCustomerNum() + "");
            diningStartTimeText.setText(diningSale.getStartTime());
        }

        if (this.isTakeoutOrder) {
            onlineOrderNoText.setText(transLine.getOrderNo());
            // Inside this branch the order type is always "1", so the mapping below resolves to
            // "外卖". The same three-way mapping appears again in the reservation branch.
            String type = "-";
            if (transLine.getOrderType().equals("1")) {
                type = "外卖";
            } else if (transLine.getOrderType().equals("2")) {
                type = "订台";
            }
            onlineOrderTypeText.setText(type);
            onlineCustomerNameText.setText(StringUtils.trimToEmpty(transLine.getContactName()));
            onlineCustomerTelText.setText(StringUtils.trimToEmpty(transLine.getContactMobile()));
            onlineCustomerAddressText.setText(StringUtils.trimToEmpty(transLine.getContactAddr()));
            onlineOrderStatusText.setText(TransLineUtil.onlineOrderStatus(transLine
                    .getSelfStatus()));
            // The courier name is filled only when a staff record is attached; otherwise the field
            // stays empty.
            StaffInfo staff = transLine.getStaff();
            if (staff != null) {
                onlineStaffText.setText(staff.getName());
            }
            onlineOrderPayStatusText.setText(getPayStatus(transLine));

            // The delivery time comes from the dining-time field, trimmed; null shows as empty.
            onlineDeliveryText.setText(StringUtils.trimToEmpty(transLine.getDiningTime()));
        }

        if (this.isReservationOrder) {
            reservationOrderNoText.setText(transLine.getOrderNo());
            String type = "-";
            if (transLine.getOrderType().equals("1")) {
                type = "外卖";
            } else if (transLine.getOrderType().equals("2")) {
                type = "订台";
            }

            reservationOrderTypeText.setText(type);
            // The reservation is fetched by transaction-line id, and its fields are read directly.
            // A reservation record must therefore exist for every line whose order type is "2".
            ReservationInfo ri = this.reservationService
                    .getReservationInfoByTransLineId(transLine.getId());

            reservationCustomerNameText.setText(ri.getPeopleName());
            reservationCustomerTelText.setText(ri.getPeopleTel());
            reservationCustomerNumText.setText(ri.getPeopleNum());
            reservationDiningTimeText.setText(DateUtil.getDefaultDateFormat(ri.getDiningTime()));
            reservationCreateTimeText.setText(DateUtil.getDefaultDateFormat(ri.getCreateTime()));

            reservationTableConditionText.setText(StringUtils.trimToEmpty(ri.getTableCondition()));

            // Table ids are ';'-separated, and ids whose table no longer exists are skipped. The
            // prefix with the place name is written when the first existing table is found, so the
            // place shown is that table's. For example, found tables A and B give the prefix then
            // "A、B". The text is rewritten on each pass, so it ends with the full accumulated
            // string.
            if (reservationTableText != null && StringUtils.isNotEmpty(ri.getDiningTableId())) {
                StringBuffer sb = null;

                String[] tableIdArray = ri.getDiningTableId().split(";");
                for (int i = 0; i < tableIdArray.length; i++) {
                    String tableId = tableIdArray[i];
                    DiningTable table = this.diningTableService.getDiningTableById(tableId);
                    // 餐桌已删除
                    if (table == null) {
                        continue;
                    }

                    if (sb == null) {
                        sb = new StringBuffer();
                        sb.append("就餐环境_").append(table.getDiningPlace().getName()).append(";")
                                .append("餐桌:");
                    }

                    sb.append(table.getName()).append(
                            (i == (tableIdArray.length - 1)) ? "" : "、");
                    reservationTableText.setText(sb.toString());
                }
            }

            // Both the status code text and the pay status are derived, not stored: CftConstants
            // maps the code, and getPayStatus compares amounts.
            reservationStatusText.setText(CftConstants.getReservationStatusByCode(ri.getStatus()));
            reservationPayStatusText.setText(getPayStatus(transLine));

            // The SMS button is shown only for reservation status "0" and only if the bundle check
            // created it.
            if ("0".equals(ri.getStatus()) && reservationSmsBtn != null)
                reservationSmsBtn.setVisible(true);
        }
    }

    /**
     * Returns "未支付" when the paid amount is null or zero. It returns "已支付" when the paid amount
     * numerically equals the transaction amount; compareTo ignores scale, so 10.0 against 10.00
     * counts as paid. Any other case, including a null transaction amount or a paid amount above
     * the total, returns "部分支付".
     */
    private String getPayStatus(TransLine transLine) {
        if (transLine.getHavePayAmt() == null
                || transLine.getHavePayAmt().compareTo(BigDecimal.ZERO) == 0) {
            return "未支付";
        } else {
            if (transLine.getTransAmt() != null && transLine.getHavePayAmt().compareTo(transLine.getTransAmt()) == 0) {
                return "已支付";
            } else {
                return "部分支付";
            }
        }
    }

    /**
     * 订座订单发送确认受理
     */
    private void sendReservationSms2Customer() {
        // Re-reads the reservation at click time, so the phone number and dining time reflect the
        // stored record when the button is pressed. The result is used without a null check.
        ReservationInfo ri = this.reservationService
                .getReservationInfoByTransLineId(transLine.getId());
        String tel = ri.getPeopleTel();

        StringBuffer smsMsg = new StringBuffer();
        // Formats the dining time with an explicit pattern using year, month, day, hour and minute
        // markers; the result is embedded in the message text.
        String reservationSaleTime = DateUtil
                .getMemDateFormat(ri.getDiningTime(), "yyyy年MM月dd日 HH点mm分");
        smsMsg.append("您的预订座位订单").append(transLine.getOrderNo()).append("已受理.").append("请您于")
                .append(reservationSaleTime).append("前来店进行消费,谢谢!!");

        // The phone number and message text are passed to SMSSimpleDialog, opened over this
        // dialog's shell.
        SMSSimpleDialog dialog = new SMSSimpleDialog(container.getShell(), tel, smsMsg.toString());

        dialog.open();
    }
    
    /**
     * 外卖订单发送确认受理
     */
    private void sendTakeoutSms2Customer() {
        // The phone number comes from the transaction line's contact mobile, not from a
        // reservation record; the message includes only the order number.
        StringBuffer smsMsg = new StringBuffer();
        String tel = transLine.getContactMobile();
        smsMsg.append("您的外卖订单").append(transLine.getOrderNo()).append("已受理,感谢惠顾!!");
        SMSSimpleDialog dialog = new SMSSimpleDialog(container.getShell(), tel, smsMsg.toString());

        dialog.open();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button uses the cancel id, so pressing it goes through the dialog's cancel
        // handling. Because it is the default button, Enter also triggers it.
        createButton(parent, IDialogConstants.CANCEL_ID, "完成", true);
    }

    @Override
    protected Point getInitialSize() {
        // Fixes the initial width at 550 pixels and keeps the computed height, so the dialog is
        // taller when more optional groups were built.
        return new Point(550, super.getInitialSize().y);
    }

}

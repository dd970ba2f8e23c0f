/*
 * date.c - DATE and ΔDYS, bond price and yield, depreciation.
 */
#include <math.h>
#include "calc.h"

#define DAY_MIN -141427L        /* 15 Oct 1582 as a day number (1 Jan 1970 = 0) */
#define DAY_MAX 758572L         /* 25 Nov 4046 */
#define NODATE (-1000000000L)   /* read_date's answer for no valid date */

static int leap(int y)
{
	return (y % 4 == 0 && y % 100 != 0) || y % 400 == 0;
}

static int month_days(int y, int m)
{
	static const int md[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	return m == 2 && leap(y) ? 29 : md[m - 1];
}

/* Days since 1 Jan 1970 in the Gregorian calendar. */
static long day_number(int y, int m, int d)
{
	long era;
	int yoe, doy;

	if (m <= 2)
		y--;
	era = (y >= 0 ? y : y - 399) / 400;
	yoe = y - era * 400;
	doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
	return era * 146097 + yoe * 365L + yoe / 4 - yoe / 100 + doy - 719468;
}

static void civil(long z, int *y, int *m, int *d)
{
	long era, doe, yoe, doy, mp;

	z += 719468;
	era = (z >= 0 ? z : z - 146096) / 146097;
	doe = z - era * 146097;
	yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
	doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
	mp = (5 * doy + 2) / 153;
	*d = doy - (153 * mp + 2) / 5 + 1;
	*m = mp < 10 ? mp + 3 : mp - 9;
	*y = yoe + era * 400 + (*m <= 2);
}

/* Reads a date number in the current format: its day number, or NODATE. */
static long read_date(const Calc *c, double v, int *y, int *m, int *d)
{
	long long k;
	long z;
	int a, b;

	if (!(v >= 0 && v < 100))
		return NODATE;
	k = llround(v * 1e6);
	a = k / 1000000;
	b = k / 10000 % 100;
	*y = k % 10000;
	*d = c->dmy ? a : b;
	*m = c->dmy ? b : a;
	if (*m < 1 || *m > 12 || *d < 1 || *d > month_days(*y, *m))
		return NODATE;
	z = day_number(*y, *m, *d);
	return z < DAY_MIN || z > DAY_MAX ? NODATE : z;
}

int date_add(Calc *c)
{
	int y, m, d;
	long z = read_date(c, c->y, &y, &m, &d);

	if (z < DAY_MIN || fabs(c->x) > 1e7)
		return E_DATE;
	z += (long)c->x;
	if (z < DAY_MIN || z > DAY_MAX)
		return E_DATE;
	civil(z, &y, &m, &d);
	calc_drop(c);
	c->x = ((c->dmy ? d * 100 + m : m * 100 + d) * 10000.0 + y) / 1e6;
	c->show_dow = (int)(((z + 3) % 7 + 7) % 7) + 1;   /* 1 Jan 1970 was a Thursday */
	return E_NONE;
}

int date_days(Calc *c)
{
	int y1, m1, d1, y2, m2, d2;
	long z1 = read_date(c, c->y, &y1, &m1, &d1);
	long z2 = read_date(c, c->x, &y2, &m2, &d2);

	if (z1 < DAY_MIN || z2 < DAY_MIN)
		return E_DATE;
	if (d1 == 31)
		d1 = 30;
	if (d2 == 31 && d1 == 30)
		d2 = 30;
	c->x = z2 - z1;
	c->y = 360.0 * (y2 - y1) + 30.0 * (m2 - m1) + d2 - d1;
	return E_NONE;
}

/*
 * The bond between the dates in Y (settlement) and X (maturity): coupon dates go back from
 * maturity in 6-month steps. Sets the coupons left n, the fraction of the current coupon period
 * still to run (f) and gone (a). Returns E_NONE or E_DATE.
 */
static int bond_period(const Calc *c, long *n, double *f, double *a)
{
	int ys, ms, ds, ym, mm, dm, y, m, t;
	long s = read_date(c, c->y, &ys, &ms, &ds);
	long mat = read_date(c, c->x, &ym, &mm, &dm);
	long next = mat, prev = mat;

	if (s < DAY_MIN || mat < DAY_MIN || s >= mat)
		return E_DATE;
	for (*n = 0; prev > s; (*n)++) {
		next = prev;
		t = ym * 12 + mm - 1 - 6 * (int)(*n + 1);
		y = t / 12;
		m = t % 12 + 1;
		prev = day_number(y, m, dm < month_days(y, m) ? dm : month_days(y, m));
	}
	*f = (double)(next - s) / (next - prev);
	*a = (double)(s - prev) / (next - prev);
	return E_NONE;
}

/* The price without accrued interest at the yield per half year r. */
static double bond_value(double r, long n, double f, double a, double cpn)
{
	double v = 1 / (1 + r), p = 100 * pow(v, n - 1 + f);
	long k;

	for (k = 1; k <= n && cpn != 0; k++)
		p += cpn * pow(v, k - 1 + f);
	return p - cpn * a;
}

int bond_price(Calc *c)
{
	long n;
	double f, a, cpn = c->fin[FIN_PMT] / 2, r = c->fin[FIN_I] / 200;
	int e = bond_period(c, &n, &f, &a);

	if (e != E_NONE)
		return e;
	if (r <= -1)
		return E_MATH;
	c->x = bond_value(r, n, f, a, cpn);
	c->y = cpn * a;
	return E_NONE;
}

int bond_ytm(Calc *c)
{
	long n;
	double f, a, cpn = c->fin[FIN_PMT] / 2, pv = c->fin[FIN_PV], lo = -20, hi = 20, u;
	int e = bond_period(c, &n, &f, &a), k;

	if (e != E_NONE)
		return e;
	/* With u = ln(1 + r) the value falls as u grows when the coupon is not negative. */
	if (cpn < 0 || !(bond_value(exp(lo) - 1, n, f, a, cpn) > pv)
			|| !(bond_value(exp(hi) - 1, n, f, a, cpn) < pv))
		return E_TVM;
	for (k = 0; k < 200; k++) {
		u = (lo + hi) / 2;
		if (bond_value(exp(u) - 1, n, f, a, cpn) > pv)
			lo = u;
		else
			hi = u;
	}
	calc_drop(c);
	c->x = 200 * (exp((lo + hi) / 2) - 1);
	return E_NONE;
}

/*
 * Depreciation of year X by method 0 SL, 1 SOYD, 2 DB: X = that year's depreciation,
 * Y = what is left to depreciate after it; the stack lifts once. Years past the life add none.
 */
static int depr(Calc *c, int method)
{
	double base = c->fin[FIN_PV] - c->fin[FIN_FV], life = c->fin[FIN_N], book = c->fin[FIN_PV];
	double dep = 0, left, j = c->x, k;

	if (life <= 0 || j != floor(j) || j < 1 || j > 10000)
		return E_TVM;
	if (method == 2) {
		for (k = 1; k <= j && k <= life; k++) {
			dep = book * c->fin[FIN_I] / 100 / life;
			if (book - dep > c->fin[FIN_FV]) {
				book -= dep;
			} else {	/* never below salvage */
				dep = book > c->fin[FIN_FV] ? book - c->fin[FIN_FV] : 0;
				book = book > c->fin[FIN_FV] ? c->fin[FIN_FV] : book;
			}
		}
		left = book - c->fin[FIN_FV];
	} else {
		k = j < life ? j : floor(life);
		if (method == 0) {
			dep = base / life;
			left = base * (life - k) / life;
		} else {
			dep = base * (life - k + 1) / (life * (life + 1) / 2);
			left = base * (life - k) * (life - k + 1) / (life * (life + 1));
		}
	}
	if (j > life)
		dep = 0;
	c->x = left;
	calc_push(c, dep);
	return E_NONE;
}

int depr_sl(Calc *c) { return depr(c, 0); }
int depr_soyd(Calc *c) { return depr(c, 1); }
int depr_db(Calc *c) { return depr(c, 2); }
